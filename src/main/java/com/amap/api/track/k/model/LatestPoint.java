/*
 * Wraps a single TrackLocation; createFromData passes the whole data string to
 * TrackLocation.createLoc and stores the result.
 */
package com.amap.api.track.k.model;

public final class LatestPoint {
    private TrackLocation point;

    public final TrackLocation getPoint() {
        return this.point;
    }

    public final void setPoint(TrackLocation point) {
        this.point = point;
    }

    public static LatestPoint createFromData(String data) {
        LatestPoint latestPoint = new LatestPoint();
        latestPoint.setPoint(TrackLocation.createLoc(data));
        return latestPoint;
    }

}
