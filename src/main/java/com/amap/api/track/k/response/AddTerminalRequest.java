/*
 * Supplies the parameters for a terminal-creation request: each call builds a fresh map holding
 * the name as given and the sid as a decimal string, with endpoint code 101.
 */
package com.amap.api.track.k.response;

import com.amap.api.col.overlay.BaseRequest;

import java.util.HashMap;

/**
 * AddTerminal 创建终端
 */
public final class AddTerminalRequest extends BaseRequest {
    private String name;
    private long sid;

    public AddTerminalRequest(String name, long sid) {
        super();
        this.name = name;
        this.sid = sid;
    }

    @Override
    public final HashMap<String, String> getRequestParams() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("name", this.name);
        params.put("sid", sid + "");
        return params;
    }

    @Override
    public final int getUrl() {
        return 101;
    }

}
