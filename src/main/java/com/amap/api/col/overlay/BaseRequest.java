/*
 * Describes one call to the track service. A subclass supplies its params and a numeric call code,
 * and getPath turns that code into the service path that AMapTrackClient appends to the base
 * address.
 */
package com.amap.api.col.overlay;

import java.util.Map;

/**
 * A call to the track service: its params, its call code and its HTTP method.
 */
public abstract class BaseRequest {

    /**
     * AMapTrackClient leaves entries with a null value out of the query, and it refuses the
     * request when "sid" is not positive.
     */
    public abstract Map<String, String> getRequestParams();

    /**
     * The code of the service call, for example 101 adds a terminal.
     */
    protected abstract int getUrl();

    /**
     * 0 is GET, 1 is POST; requests are POST unless they override this.
     */
    public int getMethod() {
        return 1;
    }

    /**
     * The service path of getUrl()'s code, "" for an unknown code.
     */
    public final String getPath() {
        switch (getUrl()) {
            case 101:
                return "/v1/track/terminal/add";
            case 302:
                return "/v1/track/trace/add";
            case 304:
                return "/v1/track/terminal/list";
            case 305:
                return "/v1/track/terminal/lastpoint";
            case 306:
                return "/v1/track/terminal/trsearch";
            case 401:
                return "/v1/track/point/upload";
            default:
                return "";
        }
    }
}
