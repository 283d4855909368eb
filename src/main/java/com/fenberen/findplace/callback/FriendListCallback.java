/*
 * Receives either the parsed friend list or an error message from the friend list request.
 */
package com.fenberen.findplace.callback;

import com.fenberen.findplace.model.dto.FriendInfoDto;

import java.util.List;

/**
 * Answer of the friend list request.
 */
public interface FriendListCallback {

    void onSuccess(List<FriendInfoDto.DataDTO> data);

    void onError(String msg);
}
