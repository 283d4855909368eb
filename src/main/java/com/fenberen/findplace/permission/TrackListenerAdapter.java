/*
 * No-op implementation of TrackCallback: every track-service result callback, parameter errors
 * included, has an empty body. Code that needs only some of these results can extend it and
 * override just those methods, leaving the rest ignored.
 */
package com.fenberen.findplace.permission;

import com.amap.api.track.k.response.CreateTerminalResponse;
import com.amap.api.track.k.response.AddTrackResponse;
import com.amap.api.track.k.response.DistanceResponse;
import com.amap.api.track.k.response.HistoryTrackResponse;
import com.amap.api.track.k.response.LatestPointResponse;
import com.amap.api.track.k.response.TrackCallback;
import com.amap.api.track.k.response.ParamErrorResponse;
import com.amap.api.track.k.response.QueryTerminalResponse;
import com.amap.api.track.k.response.TrackListResponse;

public class TrackListenerAdapter implements TrackCallback {


    @Override
    public void onCreateTerminalCallback(CreateTerminalResponse createTerminalResponse) {

        //终端创建接口返回结果
    }

    @Override
    public void onQueryTerminalCallback(QueryTerminalResponse queryTerminalResponse) {

        //终端查询接口返回结果
    }

    @Override
    public void onAddTrackCallback(AddTrackResponse addTrackResponse) {
        //添加轨迹接口返回结果
    }

    @Override
    public void onLatestPointCallback(LatestPointResponse latestPointResponse) {
        //查询终端最新位置接口返回结果
    }

    @Override
    public void onQueryTrackCallback(TrackListResponse queryTrackResponse) {
        //查询轨迹接口返回结果
    }

    @Override
    public void onHistoryTrackCallback(HistoryTrackResponse historyTrackResponse) {
        //查询终端历史轨迹接口返回结果
    }

    @Override
    public void onDistanceCallback(DistanceResponse distanceResponse) {
        //查询行驶距离接口返回结果
    }

    /**
     * Parameter errors are dropped here as well, so an instance used without overrides gives no
     * sign that a track request was rejected.
     */
    @Override
    public void onParamErrorCallback(ParamErrorResponse paramErrorResponse) {
        //请求参数错误返回结果
    }

}
