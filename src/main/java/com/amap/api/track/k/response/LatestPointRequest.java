/*
 * Holds the service id and terminal id of a latest point query and sends them as sid and tid under
 * call code 305, the terminal lastpoint path.
 */
package com.amap.api.track.k.response;

import com.amap.api.col.overlay.BaseRequest;
import com.amap.api.col.overlay.ParamsBuilder;

import java.util.Map;

/**
 * LatestPoint 查询终端最新位置请求
 */
public final class LatestPointRequest extends BaseRequest {
    private long sid;
    private long tid;

    public LatestPointRequest(long sid, long tid) {
        super();
        this.sid = sid;
        this.tid = tid;
    }

    @Override
    public final Map<String, String> getRequestParams() {
        return new ParamsBuilder()
                .put("sid", sid)
                .put("tid", tid)
                .build();
    }

    @Override
    protected final int getUrl() {
        return 305;
    }
}
