package com.amap.api.track.k.response;

/**
 * One method per request type; each gets the matching parsed response, or the parameter error.
 */
public interface TrackCallback {
    void onAddTrackCallback(AddTrackResponse attr);

    void onParamErrorCallback(ParamErrorResponse paramErrorResponse);

    void onCreateTerminalCallback(CreateTerminalResponse catr);

    void onDistanceCallback(DistanceResponse distanceResponse);

    void onHistoryTrackCallback(HistoryTrackResponse historyTrackResponse);

    void onLatestPointCallback(LatestPointResponse latestPointResponse);

    void onQueryTerminalCallback(QueryTerminalResponse qttr);

    void onQueryTrackCallback(TrackListResponse trackListResponse);

}
