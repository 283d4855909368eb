/*
 * Shows a tracked terminal's history as a line on an AMap 2D map, over a time window the user
 * picks. initData wires up the views and reads the intent extras; initView then fills the two time
 * labels and sends the first query. When the user picks a new bound in the DateTimePicker, the
 * other bound is recomputed and the query runs again. queryTrack resolves the terminal id with one
 * asynchronous AMapTrackClient call, then fetches the points with a second, nested call, and
 * drawTrack turns them into a polyline and markers. polylines and markers keep every overlay added
 * so that the next query can remove them first.
 */
package com.fenberen.findplace.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.Polyline;
import com.amap.api.maps2d.model.PolylineOptions;
import com.amap.api.track.AMapTrackClient;
import com.amap.api.track.k.model.HistoryTrack;
import com.amap.api.track.k.model.SortOrder;
import com.amap.api.track.k.model.TrackLocation;
import com.amap.api.track.k.model.TrackPoint;
import com.amap.api.track.k.response.HistoryTrackRequest;
import com.amap.api.track.k.response.HistoryTrackResponse;
import com.amap.api.track.k.response.QueryTerminalRequest;
import com.amap.api.track.k.response.QueryTerminalResponse;
import com.selvivik.BaseActivity;
import com.selvivik.media.DateUtils;
import com.selvivik.media.PrefsUtils;
import com.selvivik.media.StatusBarUtil;
import com.fenberen.findplace.R;
import com.fenberen.findplace.permission.TrackListenerAdapter;
import com.fenberen.findplace.widget.DateTimePicker;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 *
 * 历史轨迹界面
 *
 */
public class TrackActivity extends BaseActivity {

    private MapView mapView = null;
    private AMapLocationClient locationClient = null;
    /**
     * Overlays currently on the map. Only drawTrack adds to these lists, and clearMapOverlays
     * empties them before each new query.
     */
    private List<Polyline> polylines = new LinkedList<>();
    private List<Marker> markers = new LinkedList<>();
    private AMapTrackClient trackClient;
    private TextView startTimeView;
    private TextView endTimeView;
    /**
     * Time at which the screen was created, in the STR_FOMATER_DATA_TIME2 format. It is both the
     * initial end bound and the picker's upper limit.
     */
    private String currentTime;
    private DateTimePicker datePicker;
    private TextView titleView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_track;
    }

    /**
     * Relies on initData having run first, since titleView, friendPhone and the time labels are
     * assigned there. The window ends at the current time and starts at headDate(currentTime, -4).
     * The picker is created here, so clicks on the labels before this point do nothing.
     */
    @Override
    protected void initView() {
        StatusBarUtil.setColor(this, ContextCompat.getColor(this, android.R.color.white));
        if (!TextUtils.isEmpty(friendPhone)){
            titleView.setText(friendPhone+"的轨迹");
        }
        currentTime = DateUtils.getDateTimeNow(DateUtils.STR_FOMATER_DATA_TIME2);
        startTimeView.setText(DateUtils.headDate(currentTime, -4));
        endTimeView.setText(currentTime);
        showDatePicker();
        queryTrack(DateUtils.dateToStamp(startTimeView.getText().toString()),DateUtils.dateToStamp(endTimeView.getText().toString()));
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        trackClient = new AMapTrackClient(getApplicationContext());
        findViewById(R.id.iv_back).setOnClickListener(this);
        mapView = findViewById(R.id.mMapView);
        titleView = findViewById(R.id.tv_title);
        startTimeView = findViewById(R.id.tv_start_time);
        endTimeView = findViewById(R.id.tv_end_time);
        startTimeView.setOnClickListener(this);
        endTimeView.setOnClickListener(this);
        // MapView needs its lifecycle forwarded; onResume, onPause and onDestroy below do the same
        // for the map.
        mapView.onCreate(savedInstanceState);
        // These extras switch queryTrack from the user's own terminal to a friend's; any of them
        // may be null.
        friendPhone = getIntent().getStringExtra("friendPhone");
        friendTrackId = getIntent().getStringExtra("friendTrackId");
        friendId = getIntent().getStringExtra("friendId");
    }

    /**
     * A label click records which bound is being edited in pickingIndex, then opens the picker at
     * that label's current text, so onDateSelected knows which label to overwrite.
     */
    @Override
    public void onBaseClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_start_time:
                if (datePicker != null){
                    pickingIndex = 0;
                    datePicker.show(startTimeView.getText().toString());
                }
                break;
            case R.id.tv_end_time:
                if (datePicker != null){
                    pickingIndex = 1;
                    datePicker.show(endTimeView.getText().toString());
                }
                break;
        }

    }

    /**
     * Filled from intent extras in initData. friendTrackId is parsed as the service id only when
     * friendId and friendPhone are both non-empty.
     */
    private String friendPhone;
    private String friendTrackId;
    private String friendId;

    private void showDatePicker() {
        // Selections are limited to the range from a fixed lower bound to currentTime, so the end
        // bound can never be later than the moment the screen opened. The listener forwards every
        // pick to onDateSelected.
        datePicker = new DateTimePicker(this,
                "请选择日期",
                date -> onDateSelected(date),
                "2020-01-01 00:00",
                currentTime);
        datePicker.showSpecificTime(true);
        datePicker.setIsLoop(false);
        datePicker.setDayIsLoop(true);
        datePicker.setMonIsLoop(true);
    }

    /**
     * 0 while the start label is being edited and 1 for the end label; set in onBaseClick.
     */
    private int pickingIndex = 0;
    /**
     * Keeps the window length fixed: picking a start sets the end to headDate(start, 4), and
     * picking an end sets the start to headDate(end, -4). The query then re-reads both labels, so
     * it always uses exactly what is displayed.
     */
    private void onDateSelected(String date) {
        if (pickingIndex == 0){
            startTimeView.setText(date);
            endTimeView.setText(DateUtils.headDate(date, 4));
        }else {
            endTimeView.setText(date);
            startTimeView.setText(DateUtils.headDate(date, -4));
        }
        queryTrack(DateUtils.dateToStamp(startTimeView.getText().toString()),DateUtils.dateToStamp(endTimeView.getText().toString()));
    }

    /**
     * start and end are timestamps from DateUtils.dateToStamp. The result arrives asynchronously
     * in two steps: the terminal name is first resolved to a terminal id, then that id's history
     * is fetched and drawn, with a toast if either step fails.
     */
    private void queryTrack(long start,long end){
        long serviceId;
        String terminalName;
        // A friend's terminal is queried only when both friendId and friendPhone are non-empty;
        // otherwise the service id and user id saved in preferences are used. Whichever source is
        // used must hold a decimal long for parseLong, or NumberFormatException is thrown.
        if (!TextUtils.isEmpty(friendId) && !TextUtils.isEmpty(friendPhone)){
            serviceId = Long.parseLong(friendTrackId);
            terminalName = friendId;
        }else {
            serviceId = Long.parseLong(PrefsUtils.getString("key_sp_serviceId"));
            terminalName = PrefsUtils.getString("key_sp_userid");
        }

        // Old overlays are removed before the request is sent, so a failed or empty query leaves a
        // blank map rather than the previous track.
        clearMapOverlays();
        QueryTerminalRequest queryTerminalRequest = new QueryTerminalRequest(serviceId, terminalName);
        trackClient.queryTerminal(queryTerminalRequest, new TrackListenerAdapter() {
            @Override
            public void onQueryTerminalCallback(QueryTerminalResponse queryTerminalResponse) {
                // A failed request shows its error message. A successful one whose terminal does
                // not exist shows a not-found toast and goes no further.
                if(queryTerminalResponse.isSuccess()) {
                    if (queryTerminalResponse.isTerminalExist()) {
                        long terminalId = queryTerminalResponse.getTid();
                        // 查询该终端在起止时间内的历史轨迹
                        HistoryTrackRequest request = new HistoryTrackRequest(
                                serviceId, terminalId, start, end, 0, 0, 5000, SortOrder.OLD_FIRST, 1, 100, "");
                        // Points are requested in OLD_FIRST order, and drawTrack joins them in the
                        // order they are returned.
                        trackClient.queryHistoryTrack(request, new TrackListenerAdapter() {
                            @Override
                            public void onHistoryTrackCallback(HistoryTrackResponse historyTrackResponse) {
                                if (historyTrackResponse.isSuccess()) {
                                    HistoryTrack historyTrack = historyTrackResponse.getHistoryTrack();
                                    // A null track or a count of zero returns here, so drawTrack
                                    // is reached only when the reported count is above zero.
                                    if (historyTrack == null || historyTrack.getCount() == 0) {
                                        Toast.makeText(TrackActivity.this, "未获取到轨迹点", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    ArrayList<TrackLocation> points = historyTrack.getPoints();
                                    drawTrack(points, historyTrack.getStartPoint(), historyTrack.getEndPoint());
                                } else {
                                    Toast.makeText(TrackActivity.this,
                                            "查询历史轨迹点失败，" + historyTrackResponse.getErrorMsg(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    } else {
                        Toast.makeText(TrackActivity.this, "未查找到用户", Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    showQueryError(queryTerminalResponse.getErrorMsg());
                }
            }
        });
    }

    /**
     * 网络请求失败
     */
    private void showQueryError(String errorMsg) {
        Toast.makeText(this, "网络请求失败，错误原因: " + errorMsg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Removes every overlay from the map and then empties both lists, so the lists never refer to
     * overlays that are already gone.
     */
    private void clearMapOverlays() {
        for (Polyline polyline : polylines) {
            polyline.remove();
        }
        for (Marker marker : markers){
            marker.remove();
        }
        markers.clear();
        polylines.clear();
    }
    /**
     * 画轨迹
     */
    private void drawTrack(List<TrackLocation> points, TrackPoint startPoint, TrackPoint endPoint) {
        // Start and end markers are added only when the track reports those points with a
        // location. Every point is appended to one polyline and to the bounds, and the camera then
        // animates to fit the bounds with 30 pixels of padding.
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        PolylineOptions lineOptions = new PolylineOptions();
        lineOptions.color(Color.BLUE).width(20);
        if (startPoint != null && startPoint.getLocation() != null){
            LatLng start = new LatLng(startPoint.getLocation().getLat(),startPoint.getLocation().getLng());
            MarkerOptions options = new MarkerOptions().position(start).icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_mark_start));
            // Each added marker, and the polyline, is kept in its list so clearMapOverlays can
            // remove it on the next query.
            markers.add(mapView.getMap().addMarker(options));
        }
        if (endPoint != null && endPoint.getLocation() != null){
            LatLng end = new LatLng(endPoint.getLocation().getLat(),endPoint.getLocation().getLng());
            MarkerOptions options = new MarkerOptions().position(end).icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_mark_end));
            markers.add(mapView.getMap().addMarker(options));
        }

        for (TrackLocation p : points) {
            LatLng latLng = new LatLng(p.getLat(), p.getLng());
            lineOptions.add(latLng);
            lineOptions.color(getResources().getColor(R.color.ang_color_base));
            boundsBuilder.include(latLng);
        }
        polylines.add(mapView.getMap().addPolyline(lineOptions));
        mapView.getMap().animateCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 30));
    }


    /**
     * Forwards the map lifecycle so the MapView is released along with the activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }
        if (null != locationClient) {
            locationClient.onDestroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
        if (null != locationClient) {
            locationClient.stopLocation();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
        if (null != locationClient) {
            locationClient.startLocation();
        }
    }

}
