/*
 * Holds one queried track: its point count, distance, start and end TrackPoint, and the list of
 * TrackLocation points. createFromData reads a JSON data string through JsonReader, turns each
 * field into a value with ParseUtil or the TrackPoint and TrackLocation factories, and fills a new
 * instance through the setters. Fields are held by reference, so caller and track share the same
 * list and point objects.
 */
package com.amap.api.track.k.model;

import com.amap.api.col.overlay.JsonReader;
import com.amap.api.col.overlay.ParseUtil;

import java.util.ArrayList;

public final class HistoryTrack {
    private ArrayList<TrackLocation> points;
    private int count;
    private double distance;
    private TrackPoint startPoint;
    private TrackPoint endPoint;

    public HistoryTrack() {
        this.points = new ArrayList<>();
    }

    public final int getCount() {
        return this.count;
    }

    public final double getDistance() {
        return this.distance;
    }

    public final TrackPoint getEndPoint() {
        return this.endPoint;
    }

    /**
     * Returns the stored list itself, so changes the caller makes to it also change this track.
     */
    public final ArrayList<TrackLocation> getPoints() {
        return this.points;
    }

    public final TrackPoint getStartPoint() {
        return this.startPoint;
    }

    public final void setCount(int count) {
        this.count = count;
    }

    public final void setDistance(double distance) {
        this.distance = distance;
    }

    public final void setEndPoint(TrackPoint endPoint) {
        this.endPoint = endPoint;
    }

    public final void setPoints(ArrayList<TrackLocation> points) {
        this.points = points;
    }

    public final void setStartPoint(TrackPoint startPoint) {
        this.startPoint = startPoint;
    }

    /**
     * Builds a track from a response data string; the empty list made by the constructor is
     * replaced by whatever TrackLocation.createLocs returns for the points array.
     */
    public static HistoryTrack createFromData(String data) {
        JsonReader jsonReader = new JsonReader().load(data);

        int count = ParseUtil.parseInt(jsonReader
                .getString("count"));
        double distance = ParseUtil.parseDouble(jsonReader
                .getString("distance"));
        TrackPoint start = TrackPoint.createFrom(jsonReader
                .getString("startPoint"));
        TrackPoint end = TrackPoint.createFrom(jsonReader
                .getString("endPoint"));
        ArrayList<TrackLocation> points = TrackLocation
                .createLocs(jsonReader.getArray("points"));

        HistoryTrack track = new HistoryTrack();
        track.setCount(count);
        track.setDistance(distance);
        track.setStartPoint(start);
        track.setEndPoint(end);
        track.setPoints(points);

        return track;
    }

}
