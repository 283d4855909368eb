/*
 * Binds friend entries to item_friend rows, writing each friend's phone number into the row's
 * tv_name text.
 */
package com.fenberen.findplace.ui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.fenberen.findplace.R;
import com.fenberen.findplace.model.dto.FriendInfoDto;

import java.util.List;

public class FriendAdapter extends BaseQuickAdapter<FriendInfoDto.DataDTO, BaseViewHolder> {

    public FriendAdapter(List<FriendInfoDto.DataDTO> data) {
        super(R.layout.item_friend, data);
    }


    @Override
    protected void convert(BaseViewHolder holder, FriendInfoDto.DataDTO item) {

        // The name slot shows the phone number; no other field is bound.
        holder.setText(R.id.tv_name, item.getFriendPhone());
    }
}
