/*
 * Gson fills this from a friend list answer: besides errcode and msg, data holds one entry per
 * friend with that friend's id, phone and track id.
 */
package com.fenberen.findplace.model.dto;

import com.fenberen.findplace.model.BaseResponse;

import java.util.List;

/**
 * Answer of the friend list request.
 */
public class FriendInfoDto extends BaseResponse {

    /**
     * Null when the answer has no data.
     */
    private List<DataDTO> data;

    public List<DataDTO> getData() {
        return data;
    }

    public static class DataDTO {
        private String friendId;
        private String friendPhone;
        private String trackId;

        public String getFriendId() {
            return friendId;
        }

        public String getFriendPhone() {
            return friendPhone;
        }

        public String getTrackId() {
            return trackId;
        }
    }
}
