/*
 * Runs location tracking for the logged-in user. onStartCommand starts a callback chain on the
 * main thread: queryTerminal looks the user up by name, addTerminal creates a terminal when none
 * is found, and addTrack opens a track on it. Only then does startLocation begin fixes every 5
 * seconds. Each fix goes to the backend through FriendApi and, once trid is set, to the track
 * service as a point. A failed step clears trackedUser so the next start command retries, and the
 * static instance lets other code call srarchLastLocation.
 */
package com.fenberen.findplace.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.track.AMapTrackClient;
import com.amap.api.track.k.model.TrackLocation;
import com.amap.api.track.k.response.AddTerminalRequest;
import com.amap.api.track.k.response.AddTrackRequest;
import com.amap.api.track.k.response.AddTrackResponse;
import com.amap.api.track.k.response.CreateTerminalResponse;
import com.amap.api.track.k.response.LatestPointRequest;
import com.amap.api.track.k.response.LatestPointResponse;
import com.amap.api.track.k.response.QueryTerminalRequest;
import com.amap.api.track.k.response.QueryTerminalResponse;
import com.amap.api.track.k.response.UploadPointRequest;
import com.fenberen.findplace.app.AppHelper;
import com.fenberen.findplace.friend.FriendApi;
import com.fenberen.findplace.permission.TrackListenerAdapter;
import com.selvivik.media.PrefsUtils;

/**
 * Tracks the logged-in user: finds or creates the user's terminal on the track service, adds a
 * track to it and sends each location fix there and to the backend.
 */
public class TrackService extends Service {

    private static TrackService instance;

    private AMapTrackClient trackClient;
    private AMapLocationClient locationClient;
    /** The user whose terminal is tracked or being set up; null when none. */
    private String trackedUser;
    /**
     * sid is reread from prefs for each new user; tid is set only once a track is added, together
     * with trid.
     */
    private long sid;
    private long tid;
    /** 0 until the track is added; points are sent to the track service only after that. */
    private long trid;

    public interface OnLocationCallback {
        void onLocation(LatLng location);
    }

    /**
     * The running service, or null when it is not running.
     */
    public static TrackService getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        trackClient = new AMapTrackClient(getApplicationContext());
    }

    /**
     * Sets up tracking for the stored user, unless that user is already tracked.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (AppHelper.isLogin()) {
            String name = PrefsUtils.getString("key_sp_userid");
            // A start command for the user already tracked or being set up does nothing, so
            // repeated starts create no duplicate terminals or tracks; a different user restarts
            // the chain.
            if (!name.equals(trackedUser)) {
                trackedUser = name;
                // Zeroing trid stops uploads to the old user's track while the new chain runs. A
                // running location client keeps sending fixes to the backend.
                trid = 0;
                sid = Long.parseLong(PrefsUtils.getString("key_sp_serviceId"));
                queryTerminal(name);
            }
        }
        return START_STICKY;
    }

    private void queryTerminal(String name) {
        trackClient.queryTerminal(new QueryTerminalRequest(sid, name), new TrackListenerAdapter() {
            @Override
            public void onQueryTerminalCallback(QueryTerminalResponse response) {
                // An existing terminal is reused. A successful answer without one means none
                // exists, so a terminal is created. Any other answer ends the chain.
                if (response.isTerminalExist()) {
                    addTrack(name, response.getTid());
                } else if (response.isSuccess()) {
                    addTerminal(name);
                } else {
                    // Clearing trackedUser lets the next onStartCommand retry the whole chain for
                    // the same user.
                    trackedUser = null;
                }
            }
        });
    }

    private void addTerminal(String name) {
        trackClient.addTerminal(new AddTerminalRequest(name, sid), new TrackListenerAdapter() {
            @Override
            public void onCreateTerminalCallback(CreateTerminalResponse response) {
                if (response.isSuccess()) {
                    addTrack(name, response.getTid());
                } else {
                    trackedUser = null;
                }
            }
        });
    }

    private void addTrack(String name, long terminalId) {
        trackClient.addTrack(new AddTrackRequest(sid, terminalId), new TrackListenerAdapter() {
            @Override
            public void onAddTrackCallback(AddTrackResponse response) {
                // A start for another user may have begun while this request ran; its answer is
                // then dropped, so the old terminal's ids don't overwrite the new user's.
                if (!name.equals(trackedUser)) {
                    return;
                }
                if (response.isSuccess()) {
                    // tid and trid are set only on success and together, so uploads use the
                    // terminal the track belongs to.
                    tid = terminalId;
                    trid = response.getTrid();
                    startLocation();
                } else {
                    trackedUser = null;
                }
            }
        });
    }

    private void startLocation() {
        // Only one location client is created; a later user's track reuses the running one.
        if (locationClient != null) {
            return;
        }
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setInterval(5000);
        locationClient = new AMapLocationClient(getApplicationContext());
        locationClient.setLocationOption(option);
        locationClient.setLocationListener(this::onLocationChanged);
        locationClient.startLocation();
    }

    /**
     * A fix goes to the backend as "lng,lat" and to the track service as a point of the track.
     */
    private void onLocationChanged(AMapLocation location) {
        // Fixes with an error code, and any fix after logout, are dropped, while the client keeps
        // running.
        if (location == null || location.getErrorCode() != 0 || !AppHelper.isLogin()) {
            return;
        }
        // The backend gets every fix, even before the track exists.
        FriendApi.httpUpLocation(location.getLongitude() + "," + location.getLatitude());
        if (trid > 0) {
            // Latitude and longitude go in the request's lat, lng order, and the fix's time
            // becomes locatetime.
            trackClient.uploadPoint(new UploadPointRequest(sid, tid, trid, location.getLatitude(),
                    location.getLongitude(), location.getTime()), new TrackListenerAdapter());
        }
    }

    /**
     * Finds the terminal by name and hands its latest point to the callback. No terminal or no
     * point: no callback.
     */
    public void srarchLastLocation(long serviceId, String terminalName, OnLocationCallback callback) {
        // Works for any service id and terminal name, independent of the tracked user's sid and
        // state.
        trackClient.queryTerminal(new QueryTerminalRequest(serviceId, terminalName), new TrackListenerAdapter() {
            @Override
            public void onQueryTerminalCallback(QueryTerminalResponse response) {
                if (!response.isTerminalExist()) {
                    return;
                }
                trackClient.queryLatestPoint(new LatestPointRequest(serviceId, response.getTid()),
                        new TrackListenerAdapter() {
                            @Override
                            public void onLatestPointCallback(LatestPointResponse latest) {
                                // A failed answer, no latest point or a null point all end here
                                // without a callback.
                                TrackLocation point = latest.isSuccess() && latest.getLatestPoint() != null
                                        ? latest.getLatestPoint().getPoint() : null;
                                if (point != null) {
                                    // LatLng takes latitude first, the reverse of the service's
                                    // "lng,lat" text.
                                    callback.onLocation(new LatLng(point.getLat(), point.getLng()));
                                }
                            }
                        });
            }
        });
    }

    @Override
    public void onDestroy() {
        // Nulling the client after destroying it lets a recreated service start a fresh one.
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
            locationClient = null;
        }
        instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
