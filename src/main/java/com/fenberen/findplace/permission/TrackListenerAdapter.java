package com.fenberen.findplace.permission;

import com.amap.api.track.k.response.b_2;
import com.amap.api.track.k.response.d_2;
import com.amap.api.track.k.response.g;
import com.amap.api.track.k.response.i;
import com.amap.api.track.k.response.k;
import com.amap.api.track.k.response.l;
import com.amap.api.track.k.response.m;
import com.amap.api.track.k.response.o;
import com.amap.api.track.k.response.q;

public class TrackListenerAdapter implements l {


    @Override
    public void onCreateTerminalCallback(b_2 createTerminalResponse) {

        //终端创建接口返回结果
    }

    @Override
    public void onQueryTerminalCallback(o queryTerminalResponse) {

        //终端查询接口返回结果
    }

    @Override
    public void onAddTrackCallback(d_2 addTrackResponse) {
        //添加轨迹接口返回结果
    }

    @Override
    public void onLatestPointCallback(k latestPointResponse) {
        //查询终端最新位置接口返回结果
    }

    @Override
    public void onQueryTrackCallback(q queryTrackResponse) {
        //查询轨迹接口返回结果
    }

    @Override
    public void onHistoryTrackCallback(i historyTrackResponse) {
        //查询终端历史轨迹接口返回结果
    }

    @Override
    public void onDistanceCallback(g distanceResponse) {
        //查询行驶距离接口返回结果
    }

    @Override
    public void onParamErrorCallback(m paramErrorResponse) {
        //请求参数错误返回结果
    }

}
