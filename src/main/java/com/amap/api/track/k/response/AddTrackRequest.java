/*
 * Supplies parameters for a track-creation request with endpoint code 302: tid and sid are always
 * added, and trname is passed to the builder with a flag that is false when the name is null or
 * empty.
 */
package com.amap.api.track.k.response;

import android.text.TextUtils;

import com.amap.api.col.overlay.BaseRequest;
import com.amap.api.col.overlay.ParamsBuilder;

import java.util.Map;

/**
 * AddTrack 创建轨迹请求
 */
public final class AddTrackRequest extends BaseRequest {
    private long sid;
    // 请求参数
    private long tid;
    // 请求参数
    private String trname;

    public AddTrackRequest(long sid, long tid) {
        super();
        this.sid = sid;
        this.tid = tid;
    }


    @Override
    public final Map<String, String> getRequestParams() {
        ParamsBuilder params = new ParamsBuilder()
                .put("tid", tid)
                .put("sid", sid)
                .put("trname", trname, !TextUtils.isEmpty(trname));
        return params.build();
    }

    @Override
    protected final int getUrl() {
        return 302;
    }
}
