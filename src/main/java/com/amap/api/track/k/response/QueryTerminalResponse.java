/*
 * Copies the base reply and takes the tid of the first entry in the results array of its data
 * string.
 */
package com.amap.api.track.k.response;

import com.amap.api.col.overlay.JsonReader;

public class QueryTerminalResponse extends BaseResponse2 {
    private long tid;

    public long getTid() {
        return this.tid;
    }

    /**
     * Both the -1 fallback and an absent tid key, which optLong reads as 0, fail the tid > 0
     * check.
     */
    public boolean isTerminalExist() {
        return 10000 == this.getErrorCode() && tid > 0;
    }

    public QueryTerminalResponse(BaseResponse2 baseResponse2) {
        super(baseResponse2);
        // Starts at -1 so that any error while reading the data or its results leaves no usable
        // id.
        tid = -1L;
        try {
            JsonReader reader = new JsonReader().load(this.getData());
            this.tid = reader.getJSONArray("results").getJSONObject(0).optLong("tid");
        } catch (Throwable e) {
            this.tid = -1L;
        }
    }

}
