/*
 * Gson fills this from a message answer, with one data entry per message holding its id, type,
 * state and sender.
 */
package com.fenberen.findplace.model.dto;

import com.fenberen.findplace.model.BaseResponse;

import java.util.List;

/**
 * Answer of the message request. Type 1 is a friend request, state 0 an open one.
 */
public class MessageDto extends BaseResponse {

    private List<DataDTO> data;

    public List<DataDTO> getData() {
        return data;
    }

    public static class DataDTO {
        private String id;
        /**
         * A missing type or state reads as 0, Gson's default for int, so a missing state reads the
         * same as an open request.
         */
        private int type;
        private int state;
        private String senderId;
        private String senderPhone;

        public String getId() {
            return id;
        }

        public int getType() {
            return type;
        }

        public int getState() {
            return state;
        }

        public String getSenderId() {
            return senderId;
        }

        public String getSenderPhone() {
            return senderPhone;
        }
    }
}
