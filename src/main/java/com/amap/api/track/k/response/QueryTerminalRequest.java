/*
 * Supplies the parameters for a terminal lookup from a name and a sid, with endpoint code 304. It
 * is the only request among these that overrides getMethod, returning 0, while the others keep the
 * BaseRequest choice.
 */
package com.amap.api.track.k.response;

import com.amap.api.col.overlay.BaseRequest;
import com.amap.api.col.overlay.ParamsBuilder;

import java.util.Map;

/**
 * QueryTerminal 查询终端请求
 */
public final class QueryTerminalRequest extends BaseRequest {
    // 请求参数
    private long sid;
    private String name;

    public QueryTerminalRequest(long sid, String terminalName) {
        super();
        this.sid = sid;
        this.name = terminalName;
    }

    @Override
    public final Map<String, String> getRequestParams() {
        return new ParamsBuilder()
                .put("name", name)
                .put("sid", sid + "")
                .build();
    }

    @Override
    public final int getMethod() {
        return 0;
    }

    @Override
    protected final int getUrl() {
        return 304;
    }


}
