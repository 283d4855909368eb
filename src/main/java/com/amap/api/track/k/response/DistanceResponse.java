/*
 * Copies the base reply and parses the "distance" key of its data string into a double at
 * construction, whether or not the reply succeeded; the setter can later overwrite that value.
 */
package com.amap.api.track.k.response;

import com.amap.api.col.overlay.JsonReader;
import com.amap.api.col.overlay.ParseUtil;

/**
 * Distance 里程查询响应
 */
public final class DistanceResponse extends BaseResponse2 {
    private double distance;

    public DistanceResponse(BaseResponse2 baseResponse2) {
        super(baseResponse2);
        JsonReader reader = new JsonReader().load(this.getData());
        this.distance = ParseUtil.parseDouble(reader.getString("distance"));
    }

    public final double getDistance() {
        return this.distance;
    }

    public final void setDistance(double distance) {
        this.distance = distance;
    }


}
