/*
 * Copies the base reply, then reads the terminal id from the "tid" key of its data string, even
 * when the reply failed; isServiceNonExist reports error code 20050.
 */
package com.amap.api.track.k.response;

import com.amap.api.col.overlay.JsonReader;
import com.amap.api.col.overlay.ParseUtil;

public class CreateTerminalResponse extends BaseResponse2 {
    private long tid;

    public long getTid() {
        return this.tid;
    }

    public boolean isServiceNonExist() {
        return 20050 == this.getErrorCode();
    }

    public CreateTerminalResponse(BaseResponse2 baseResponse2) {
        super(baseResponse2);
        JsonReader reader = new JsonReader().load(this.getData());
        this.tid = ParseUtil.parseLong(reader.getString("tid"));
    }

}
