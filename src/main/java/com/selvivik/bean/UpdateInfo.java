/*
 * Plain holder for one update offer: download url, message text, version name and number, and
 * whether the update is forced; all access goes through the getters and setters.
 */
package com.selvivik.bean;

/**
 * A release offered by the update check.
 */
public class UpdateInfo {

    private String url;
    private String updateMessage;
    /** Version name such as 1.2.0. */
    private String version;
    /**
     * Only stored here; what a forced update does is left to the code that reads it.
     */
    private boolean force;
    /**
     * Same int type as AppUtils.getAppVersionCode returns.
     */
    private int versionCode;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUpdateMessage() {
        return updateMessage;
    }

    public void setUpdateMessage(String updateMessage) {
        this.updateMessage = updateMessage;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public boolean isForce() {
        return force;
    }

    public void setForce(boolean force) {
        this.force = force;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }
}
