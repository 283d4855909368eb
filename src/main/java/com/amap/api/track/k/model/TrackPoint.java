/*
 * Holds one track point, a TrackLocation and a locate time, built from JSON by createFrom. The
 * deprecated time and createtime accessors are aliases: their getters return locatetime and their
 * setters store nothing.
 */
package com.amap.api.track.k.model;

import com.amap.api.col.overlay.JsonReader;
import com.amap.api.col.overlay.ParseUtil;

public final class TrackPoint {
    /* 位置经纬度 */
    private TrackLocation location;
    /* 定位时间 */
    private long locatetime;

    public TrackPoint() {
    }

    @Deprecated
    public final long getCreatetime() {
        return this.getLocatetime();
    }

    public final long getLocatetime() {
        return this.locatetime;
    }

    public final TrackLocation getLocation() {
        return this.location;
    }

    @Deprecated
    public final long getTime() {
        return this.getLocatetime();
    }

    public final void setLocatetime(long locatetime) {
        this.locatetime = locatetime;
    }

    public final void setLocation(TrackLocation location) {
        this.location = location;
    }


    @Deprecated
    public final void setCreatetime(long createtime) {
    }

    @Deprecated
    public final void setTime(long time) {
    }

    /**
     * Reads the time, createtime and locatetime keys, but only locatetime is kept, because the
     * deprecated setters drop their values; the location is built by passing the whole data string
     * to TrackLocation.createLoc.
     */
    public static TrackPoint createFrom(String data) {
        JsonReader reader = new JsonReader().load(data);
        String locStr = reader.getString("location");
        String timeStr = reader.getString("time");
        String createtimeStr = reader.getString("createtime");
        String locatetimeStr = reader.getString("locatetime");

        TrackPoint point = new TrackPoint();
        point.setLocation(TrackLocation.createLoc(data));
        point.setTime(ParseUtil.parseLong(timeStr));
        point.setCreatetime(ParseUtil.parseLong(createtimeStr));
        point.setLocatetime(ParseUtil.parseLong(locatetimeStr));
        return point;
    }

}
