/*
 * Gson target for one release: url, content, version name and force flag, all kept as text, so no
 * number parsing happens here.
 */
package com.fenberen.findplace.model.dto;

/**
 * The newest release: versionCode is a version name such as 1.2.0, forceUpdate "1" means forced.
 */
public class UpDataSubDto {

    private String url;
    private String content;
    private String versionCode;
    private String forceUpdate;

    public String getUrl() {
        return url;
    }

    public String getContent() {
        return content;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public String getForceUpdate() {
        return forceUpdate;
    }
}
