package com.amap.api.track.k.model;

public class Protocol {
    /**
     * 采用 http 访问
     */
    public static final int HTTP = 0;
    /**
     * 采用 https 访问
     */
    public static final int HTTPS = 1;

    /**
     * Only exactly 1 means HTTPS; any other value counts as HTTP.
     */
    public static boolean isHttps(int protocol) {
        return protocol == HTTPS;
    }
}
