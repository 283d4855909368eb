/*
 * Holds the params of a history track query for one terminal and turns them into request params
 * sent under call code 306.
 */
package com.amap.api.track.k.response;

import com.amap.api.col.overlay.BaseRequest;
import com.amap.api.col.overlay.ParamsBuilder;
import com.amap.api.track.k.model.RangeUtil;
import com.amap.api.track.k.model.SortOrder;

import java.util.Map;

/**
 * HistoryTrack 查询终端历史轨迹请求
 */
public final class HistoryTrackRequest extends BaseRequest {
    private long sid;
    private long tid;
    private long startTime;
    private long endTime;
    private int correction;
    private int recoup;
    private int gap;
    private int order;
    private int page;
    private int pageSize;
    private String accuracy;

    /**
     * Values are stored as given, with no checks here; only sid is checked, by
     * AMapTrackClient.send before sending.
     */
    public HistoryTrackRequest(long sid, long tid, long startTime, long endTime, int correction,
                               int recoup, int gap, int order, int page, int pageSize,
                               String accuracy) {
        super();
        this.sid = sid;
        this.tid = tid;
        this.startTime = startTime;
        this.endTime = endTime;
        this.correction = correction;
        this.recoup = recoup;
        this.gap = gap;
        this.order = order;
        this.page = page;
        this.pageSize = pageSize;
        this.accuracy = accuracy;
    }

    /**
     * order is sent as SortOrder.getMode of it; accuracy only when it is a valid range.
     */
    @Override
    public final Map<String, String> getRequestParams() {
        // Every numeric field is sent even when 0, e.g. page 0 goes as "0". starttime and endtime
        // carry the constructor's values unchanged.
        return new ParamsBuilder()
                .put("sid", sid)
                .put("tid", tid)
                .put("starttime", startTime)
                .put("endtime", endTime)
                .put("correction", correction)
                .put("recoup", recoup)
                .put("gap", gap)
                .put("order", SortOrder.getMode(order))
                .put("page", page)
                .put("pagesize", pageSize)
                .put("accuracy", accuracy, RangeUtil.isValid(accuracy))
                .build();
    }

    @Override
    protected final int getUrl() {
        // BaseRequest.getPath maps 306 to the terminal trsearch path.
        return 306;
    }
}
