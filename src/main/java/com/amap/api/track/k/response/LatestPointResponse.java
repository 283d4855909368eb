/*
 * Copies the base reply and builds a LatestPoint from its data string at construction, without
 * checking isSuccess first.
 */
package com.amap.api.track.k.response;

import com.amap.api.track.k.model.LatestPoint;

/**
 * LatestPoint 终端位置信息响应
 */
public final class LatestPointResponse extends BaseResponse2 {
    private LatestPoint latestPoint;
    /**
     * The constructor never fills this deprecated string, so it stays null unless setTermainl is
     * called.
     */
    private String termainl;

    public final LatestPoint getLatestPoint() {
        return this.latestPoint;
    }

    @Deprecated
    public final String getTermainl() {
        return this.termainl;
    }

    public final void setLatestPoint(LatestPoint latestPoint) {
        this.latestPoint = latestPoint;
    }

    @Deprecated
    public final void setTermainl(String termainl) {
        this.termainl = termainl;
    }


    public LatestPointResponse(BaseResponse2 baseResponse2) {
        super(baseResponse2);
        this.latestPoint = LatestPoint.createFromData(this.getData());
    }

}
