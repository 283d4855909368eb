/*
 * Wraps a BaseResponse2 answer unchanged and adds no fields of its own.
 */
package com.amap.api.track.k.response;

/**
 * QueryTrack 查询轨迹响应; the tracks stay in the data JSON.
 */
public final class TrackListResponse extends BaseResponse2 {

    public TrackListResponse(BaseResponse2 baseResponse2) {
        super(baseResponse2);
    }
}
