/*
 * Shows a map of the device's position with a labelled marker for the user and one for each
 * friend, plus links to tracks and the add-friend dialog. initData binds the views and creates the
 * map view. initView then starts a location client that calls onLocationChanged about every 5 s,
 * builds the horizontal friend list and, when logged in, loads friends. Each fix moves the user's
 * marker, but only the first fix after start or cleanInfo recenters the camera. Friend markers
 * come from last-location lookups and are not tracked, so only map.clear() removes them.
 */
package com.fenberen.findplace.ui.home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.selvivik.BaseFragment;
import com.selvivik.media.DateUtils;
import com.selvivik.media.ToastUtils;
import com.selvivik.widget.shadowlayout.ShadowLayout;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.orhanobut.logger.Logger;
import com.fenberen.findplace.R;
import com.fenberen.findplace.app.AppHelper;
import com.fenberen.findplace.callback.FriendListCallback;
import com.fenberen.findplace.callback.HttpCallback;
import com.fenberen.findplace.friend.FriendApi;
import com.fenberen.findplace.model.BaseResponse;
import com.fenberen.findplace.model.dto.FriendInfoDto;
import com.fenberen.findplace.service.TrackService;
import com.fenberen.findplace.ui.activity.LoginActivity;
import com.fenberen.findplace.ui.activity.TrackActivity;
import com.fenberen.findplace.ui.adapter.FriendAdapter;
import com.fenberen.findplace.ui.dialog.FriendAddDialog;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment {

    private MapView mapView = null;
    private AMapLocationClientOption locationOption = null;
    private AMapLocationClient locationClient = null;
    private AMapLocationListener locationListener;
    private MarkerOptions myMarkerOptions;
    /**
     * The user's current marker, replaced on every good fix by drawMarkers(LatLng).
     */
    private Marker myMarker;
    /**
     * False until the first fix moves the camera; cleanInfo resets it so the next fix recenters
     * again.
     */
    private boolean isWaitMoved = false;

    /**
     * Last good fix. Both stay 0.0 until one arrives, so the locate button before then moves the
     * camera to 0,0.
     */
    private double latitude;//定位获取
    private double longitude;
    private AMap map;
    private RecyclerView friendRecycler;
    private ShadowLayout peopleDescLayout;
    private ImageView downArrow;
    private FriendAdapter friendAdapter;
    /**
     * Whether the friend panel and its arrow are showing; each sl_people click flips it.
     */
    private boolean isPeopleShow = false;
    private FriendAddDialog addFriendDialog;
    private TextView nameInfoView;
    private TextView locationView;


    @Override
    public int getLayoutId() {
        return R.layout.fragment_tab_home;
    }

    private void initAdapter() {
        // Starts empty; initFriendList fills it with setNewData.
        friendAdapter = new FriendAdapter(new ArrayList<>());
        friendAdapter.openLoadAnimation();
        friendRecycler.setAdapter(friendAdapter);
        LinearLayoutManager manager = new LinearLayoutManager(activity);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        manager.setSmoothScrollbarEnabled(false);
        friendRecycler.setNestedScrollingEnabled(false);
        friendRecycler.setLayoutManager(manager);
        friendAdapter.setOnItemClickListener(this::onFriendItemClick);
    }

    private void initLocation() {
        // The map is fetched once, from the mapView that initData assigns, so initData has to run
        // before initView.
        if (map == null) {
            map = mapView.getMap();
            // Zoom 16 is also used by the locate button and by the first-fix recenter.
            map.moveCamera(CameraUpdateFactory.zoomTo(16));
            UiSettings mUiSettings = map.getUiSettings();//获取UiSettings对象
            mUiSettings.setZoomControlsEnabled(false); //设置"+","-"缩放控件不显示
        }

        locationListener = this::onLocationChanged;

        locationClient = new AMapLocationClient(this.getActivity().getApplicationContext());
        locationClient.setLocationListener(locationListener);
        locationOption = new AMapLocationClientOption();
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        // 5000 ms, one location callback about every 5 s in battery-saving mode.
        locationOption.setInterval(5000);
        locationClient.setLocationOption(locationOption);
        // Updates start here, stop in onPause, restart in onResume and end in onDestroy.
        locationClient.startLocation();
    }

    @Override
    protected void initView() {

        this.initLocation();
        this.initAdapter();

        // Friends load only when logged in; otherwise the list stays empty and sl_people sends the
        // user to login.
        if (AppHelper.isLogin()) {
            this.initFriendList();
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        mapView = (MapView) findViewById(R.id.mMapView);
        friendRecycler = (RecyclerView) findViewById(R.id.rv_friend);
        peopleDescLayout = (ShadowLayout) findViewById(R.id.sl_people_desc);
        downArrow = (ImageView) findViewById(R.id.iv_down);

        nameInfoView = (TextView) findViewById(R.id.tv_name_info);
        locationView = (TextView) findViewById(R.id.tv_location);

        findViewById(R.id.rl_location).setOnClickListener(this);
        findViewById(R.id.sl_people).setOnClickListener(this);
        findViewById(R.id.sl_my_track).setOnClickListener(this);
        findViewById(R.id.sl_my_track_btn).setOnClickListener(this);
        findViewById(R.id.ll_add_friend).setOnClickListener(this);      //添加好友
        findViewById(R.id.sl_add_friend).setOnClickListener(this);   //添加好友


        // MapView needs its lifecycle forwarded, starting with onCreate; the onResume, onPause,
        // onSaveInstanceState and onDestroy overrides below forward the rest.
        mapView.onCreate(savedInstanceState);
    }

    /**
     * Hides the friend panel, wipes every marker including the user's, and re-arms the first-fix
     * recenter; the user's marker returns on the next good fix.
     */
    public void cleanInfo() {
        peopleDescLayout.setVisibility(View.GONE);
        downArrow.setVisibility(View.GONE);
        isPeopleShow = false;

        if (map != null) {
            map.clear();
            isWaitMoved = false;
        }
    }

    public void initFriendList() {

        FriendApi.httpFriendList(new FriendListCallback() {
            @Override
            public void onError(String error) {
                ToastUtils.makeToast(error);
            }

            @Override
            public void onSuccess(List<FriendInfoDto.DataDTO> data) {
                // Null or empty data leaves existing markers in place; otherwise the whole map is
                // cleared, which also removes the user's marker until the next fix redraws it.
                if (data != null && data.size() > 0) {
                    map.clear();
                    drawMarkers(data);
                }
                if (friendAdapter != null) {
                    // The adapter gets the data even when it is null or empty, so the list follows
                    // the latest response.
                    friendAdapter.setNewData(data);
                }
            }
        });


    }

    public void drawMarkers(List<FriendInfoDto.DataDTO> data) {

        Logger.t("BaseFragment").e("开始绘制");
        for (int i = 0; i < data.size(); i++) {
            // A copy of i that the lambda can capture, since the loop variable changes.
            int finalI = i;

            // trackId is parsed as a long, so a non-numeric value throws NumberFormatException out
            // of this method. Each marker is added only when the lookup's callback delivers a
            // location.
            TrackService.getInstance().srarchLastLocation(Long.parseLong(data.get(i).getTrackId()), data.get(i)
                    .getFriendId(), location -> {
                addFriendMarker(data, finalI, location);
            });
        }

    }

    private void addFriendMarker(List<FriendInfoDto.DataDTO> data, int i, LatLng location) {
        // Friend markers are not stored, so only map.clear() removes them; each is labelled with
        // the friend's phone.
        MarkerOptions frienMarkerOptions = new MarkerOptions();
        frienMarkerOptions.position(location);
        frienMarkerOptions.draggable(false);
        frienMarkerOptions.icon(BitmapDescriptorFactory.fromView(this.createMarkerView(data.get(i).getFriendPhone())));
        map.addMarker(frienMarkerOptions);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onBaseClick(View v) {

        switch (v.getId()) {
            case R.id.ll_add_friend:
            case R.id.sl_add_friend:

                // Logged-out users go to the login screen instead of seeing the dialog.
                if (!AppHelper.isLogin()) {
                    startActivity(new Intent(activity, LoginActivity.class));
                } else {

                    // A new dialog on each click; its callback passes the entered phone number to
                    // addFriend.
                    addFriendDialog = new FriendAddDialog(activity);

                    addFriendDialog.setSweeDialogInter(data -> {
                        addFriend(data);
                    });

                    addFriendDialog.show();
                }

                break;

            case R.id.rl_location:
                if (map != null) {
                    // Recenters on the last stored fix and resets the zoom to 16.
                    map.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(latitude, longitude)));
                    map.moveCamera(CameraUpdateFactory.zoomTo(16));
                }
                break;

            case R.id.sl_my_track:
            case R.id.sl_my_track_btn:

                if (!AppHelper.isLogin()) {
                    startActivity(new Intent(activity, LoginActivity.class));
                } else {

                    Intent mIntent = new Intent(activity, TrackActivity.class);
                    startActivity(mIntent);
                }

                break;

            case R.id.sl_people:

                if (!AppHelper.isLogin()) {
                    startActivity(new Intent(activity, LoginActivity.class));
                    return;
                }

                // With no friends loaded, the panel is not opened.
                if (friendAdapter != null && friendAdapter.getItemCount() <= 0) {
                    ToastUtils.makeToast("暂无关心的人");
                    return;
                }

                if (isPeopleShow) {
                    peopleDescLayout.setVisibility(View.GONE);
                    downArrow.setVisibility(View.GONE);
                    isPeopleShow = false;
                } else {
                    peopleDescLayout.setVisibility(View.VISIBLE);
                    isPeopleShow = true;
                    downArrow.setVisibility(View.VISIBLE);
                }

                break;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }

        if (locationClient != null) {
            locationClient.onDestroy();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Logs the number of markers currently on screen.
        Logger.t("mark").e(":" + map.getMapScreenMarkers().size());
        if (mapView != null) {
            mapView.onPause();
        }

        if (locationClient != null) {
            // Updates stop while paused, so no fixes redraw the marker until onResume restarts
            // them.
            locationClient.stopLocation();
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        if (mapView != null) {
            mapView.onResume();
        }

        if (locationClient != null) {
            locationClient.startLocation();
        }


    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Map view state is written into the same bundle so the map view can restore it later.
        mapView.onSaveInstanceState(outState);
    }


    /**
     * Your own marker is tagged with a BaseResponse object and kept in myMarker. The old one is
     * removed, on screen or not, and one new tagged marker is added, so exactly one copy remains.
     * Friend markers are left alone.
     */
    public void drawMarkers(LatLng location) {

        if (myMarker != null) {
            myMarker.remove();
        }
        map.invalidate();

        myMarkerOptions = new MarkerOptions();
        myMarkerOptions.position(location);
        myMarkerOptions.draggable(false);
        myMarkerOptions.icon(BitmapDescriptorFactory.fromView(this.createMarkerView("我自己")));
        myMarker = map.addMarker(myMarkerOptions);
        myMarker.setObject(new BaseResponse());

    }


    /**
     * Inflates custom_marker and sets its tv_name text; BitmapDescriptorFactory.fromView turns the
     * result into the icon for both the user's and friends' markers.
     */
    protected View createMarkerView(String name) {
        View markerView = getActivity().getLayoutInflater().inflate(R.layout.custom_marker, null);
        //获取 自定义View
        TextView textView = markerView.findViewById(R.id.tv_name);
        textView.setText(name);
        return markerView;
    }


    private void onLocationChanged(AMapLocation aMapLocation) {
        // Null fixes are ignored; a non-zero error code only logs the code and message, leaving
        // the previous position and marker as they were.
        if (aMapLocation != null) {
            if (aMapLocation.getErrorCode() == 0) {
                Log.e("aMapLocation", aMapLocation.getAddress());
                locationView.setText(aMapLocation.getAddress());
                // The info line shows the time of this fix, formatted with STR_FOMATER_DATA_TIME2.
                nameInfoView.setText(DateUtils.getDateTimeNow(DateUtils.STR_FOMATER_DATA_TIME2));
                latitude = aMapLocation.getLatitude();
                longitude = aMapLocation.getLongitude();
                LatLng location = new LatLng(latitude, longitude);

                drawMarkers(location);

                // Only the first good fix after start or cleanInfo moves the camera; later fixes
                // move the marker and leave the camera where the user put it.
                if (!this.isWaitMoved) {
                    map.moveCamera(CameraUpdateFactory.changeLatLng(location));
                    map.moveCamera(CameraUpdateFactory.zoomTo(16));
                    isWaitMoved = true;
                }


            } else {
                Log.e("AmapError", "location Error, ErrCode:" + aMapLocation.getErrorCode() + ", errInfo:" + aMapLocation.getErrorInfo());
            }
        }
    }

    private void addFriend(String data) {

        // Either outcome only closes the loading indicator.
        showLoding();

        FriendApi.httpAddFriend(data, new HttpCallback() {
            @Override
            public void onError(String error) {
                closeLoding();
            }

            @Override
            public void onSuccess(String data) {
                closeLoding();
            }
        });


    }

    private void onFriendItemClick(BaseQuickAdapter adapter, View view, int position) {

        if (!AppHelper.isLogin()) {
            startActivity(new Intent(activity, LoginActivity.class));
        } else {
            Intent mIntent = new Intent(activity, TrackActivity.class);
            // The tapped friend's id, track id and phone go to TrackActivity as extras; the
            // my-track buttons open the same activity without them.
            mIntent.putExtra("friendId", friendAdapter.getItem(position).getFriendId());
            mIntent.putExtra("friendTrackId", friendAdapter.getItem(position).getTrackId());
            mIntent.putExtra("friendPhone", friendAdapter.getItem(position).getFriendPhone());
            startActivity(mIntent);
        }

    }
}
