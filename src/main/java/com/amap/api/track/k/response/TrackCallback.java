/*
 * Receives one parsed response per kind of track service call. The responses built on
 * BaseResponse2 are parsed even when the reply failed, so implementations check isSuccess before
 * reading their data.
 */
package com.amap.api.track.k.response;

public interface TrackCallback {
    void onAddTrackCallback(AddTrackResponse addTrackResponse);

    void onParamErrorCallback(ParamErrorResponse paramErrorResponse);

    void onCreateTerminalCallback(CreateTerminalResponse createTerminalResponse);

    void onDistanceCallback(DistanceResponse distanceResponse);

    void onHistoryTrackCallback(HistoryTrackResponse historyTrackResponse);

    void onLatestPointCallback(LatestPointResponse latestPointResponse);

    void onQueryTerminalCallback(QueryTerminalResponse queryTerminalResponse);

    void onQueryTrackCallback(TrackListResponse trackListResponse);

}
