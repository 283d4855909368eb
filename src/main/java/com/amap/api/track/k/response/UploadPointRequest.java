/*
 * Holds one point of a track and sends it, together with the service, terminal and track ids, to
 * the point upload path under call code 401.
 */
package com.amap.api.track.k.response;

import com.amap.api.col.overlay.BaseRequest;
import com.amap.api.col.overlay.ParamsBuilder;

import java.util.Map;

/**
 * UploadPoint 上传一个轨迹点请求
 */
public final class UploadPointRequest extends BaseRequest {
    private long sid;
    private long tid;
    private long trid;
    private double lat;
    private double lng;
    private long locateTime;

    public UploadPointRequest(long sid, long tid, long trid, double lat, double lng,
                              long locateTime) {
        super();
        this.sid = sid;
        this.tid = tid;
        this.trid = trid;
        this.lat = lat;
        this.lng = lng;
        this.locateTime = locateTime;
    }

    /**
     * points is the JSON array text of the one point: [{"location":"lng,lat","locatetime":ms}].
     */
    @Override
    public final Map<String, String> getRequestParams() {
        // lng comes first in the location text, the reverse of the constructor's lat, lng order.
        // For example, lat 39.9 and lng 116.3 give "116.3,39.9", the order TrackLocation.createLoc
        // reads.
        String points = "[{\"location\":\"" + lng + "," + lat + "\",\"locatetime\":"
                + locateTime + "}]";
        return new ParamsBuilder()
                .put("sid", sid)
                .put("tid", tid)
                .put("trid", trid)
                .put("points", points)
                .build();
    }

    @Override
    protected final int getUrl() {
        return 401;
    }
}
