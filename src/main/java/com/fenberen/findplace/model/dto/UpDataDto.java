/*
 * Gson fills this from an update query answer; each entry's value is text that is parsed a second
 * time into UpDataSubDto.
 */
package com.fenberen.findplace.model.dto;

import com.fenberen.findplace.model.BaseResponse;

import java.util.List;

/**
 * Answer of the update query; each value is the JSON text of an UpDataSubDto.
 */
public class UpDataDto extends BaseResponse {

    private List<DataDTO> data;

    public List<DataDTO> getData() {
        return data;
    }

    public static class DataDTO {
        private String value;

        public String getValue() {
            return value;
        }
    }
}
