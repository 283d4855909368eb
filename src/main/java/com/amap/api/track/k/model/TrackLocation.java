/*
 * Holds one located point read from the track service's JSON. createLoc reads a single object, and
 * createLocs reads a list of object texts, dropping those without a usable location.
 */
package com.amap.api.track.k.model;

import com.amap.api.col.overlay.JsonReader;
import com.amap.api.col.overlay.ParseUtil;

import java.util.ArrayList;

/**
 * One located point: latitude, longitude and its locate time.
 */
public final class TrackLocation {
    private double lat;
    private double lng;
    private long locatetime;

    public final double getLat() {
        return this.lat;
    }

    public final double getLng() {
        return this.lng;
    }

    public final long getLocatetime() {
        return this.locatetime;
    }

    /**
     * Reads a JSON object whose "location" is "lng,lat"; null when there is no such location.
     */
    public static TrackLocation createLoc(String data) {
        JsonReader reader = new JsonReader().load(data);
        // A missing location gives "", which splits into one part and is rejected below;
        // "116.3,39.9" gives lng 116.3 and lat 39.9.
        String[] parts = reader.getString("location").split(",");
        if (parts.length != 2) {
            return null;
        }
        TrackLocation loc = new TrackLocation();
        // A part that is not a number reads as 0, so "a,b" still gives a point at 0,0.
        loc.lng = ParseUtil.parseDouble(parts[0]);
        loc.lat = ParseUtil.parseDouble(parts[1]);
        loc.locatetime = ParseUtil.parseLong(reader.getString("locatetime"));
        return loc;
    }

    /**
     * The locations of the given JSON objects, leaving out those without a location.
     */
    public static ArrayList<TrackLocation> createLocs(String[] items) {
        ArrayList<TrackLocation> locs = new ArrayList<>();
        for (String item : items) {
            TrackLocation loc = createLoc(item);
            if (loc != null) {
                locs.add(loc);
            }
        }
        return locs;
    }
}
