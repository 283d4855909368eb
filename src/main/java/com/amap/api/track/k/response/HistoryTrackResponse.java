/*
 * Copies the base reply and at once parses its data string into a HistoryTrack through
 * HistoryTrack.createFromData, whether or not the reply succeeded, so callers check isSuccess
 * before relying on the track.
 */
package com.amap.api.track.k.response;

import com.amap.api.track.k.model.HistoryTrack;

/**
 * HistoryTrack 历史轨迹响应
 */
public final class HistoryTrackResponse extends BaseResponse2 {
    private HistoryTrack historyTrack;

    public final HistoryTrack getHistoryTrack() {
        return this.historyTrack;
    }

    public final void setHistoryTrack(HistoryTrack historyTrack) {
        this.historyTrack = historyTrack;
    }

    public HistoryTrackResponse(BaseResponse2 baseResponse2) {
        super(baseResponse2);
        this.historyTrack = HistoryTrack.createFromData(this.getData());
    }


}
