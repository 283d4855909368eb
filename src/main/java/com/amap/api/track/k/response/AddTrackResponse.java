/*
 * Copies the base reply, then reads the new track id from the "trid" key of its data string; this
 * parsing runs even when the reply reports an error.
 */
package com.amap.api.track.k.response;

import com.amap.api.col.overlay.JsonReader;
import com.amap.api.col.overlay.ParseUtil;

/**
 * AddTrack 创建轨迹响应
 */
public class AddTrackResponse extends BaseResponse2 {
    private long trid;

    public long getTrid() {
        return this.trid;
    }

    public AddTrackResponse(BaseResponse2 baseResponse2) {
        super(baseResponse2);
        JsonReader reader = new JsonReader().load(this.getData());
        this.trid = ParseUtil.parseLong(reader.getString("trid"));
    }
}
