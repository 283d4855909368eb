/*
 * Carries AMapTrackClient's refusal before sending, such as a sid that is not positive, to
 * onParamErrorCallback.
 */
package com.amap.api.track.k.response;

/**
 * A request refused before sending because of a wrong param; the message says which.
 */
public final class ParamErrorResponse extends BaseResponse2 {

    public ParamErrorResponse(BaseResponse2 baseResponse2) {
        super(baseResponse2);
    }
}
