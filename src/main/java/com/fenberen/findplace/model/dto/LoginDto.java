/*
 * Gson fills this from a login answer. data is null when the answer carries none, so check it
 * before reading the user's fields.
 */
package com.fenberen.findplace.model.dto;

import com.fenberen.findplace.model.BaseResponse;

/**
 * Answer of the login request: the user's id, phone and track service id.
 */
public class LoginDto extends BaseResponse {

    private DataDTO data;

    public DataDTO getData() {
        return data;
    }

    public static class DataDTO {
        private String id;
        private String phone;
        private String trackId;

        public String getId() {
            return id;
        }

        public String getPhone() {
            return phone;
        }

        public String getTrackId() {
            return trackId;
        }
    }
}
