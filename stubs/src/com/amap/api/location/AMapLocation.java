// Stand-in for the AMap location SDK (com.amap.api.location): a location result.
package com.amap.api.location;

import android.location.Location;

/**
 * A fix from Android's LocationManager (error code 0), or an error with its text.
 */
public class AMapLocation extends Location {

    private final int errorCode;
    private final String errorInfo;
    private final String address;

    AMapLocation(Location fix, String address) {
        super(fix);
        this.errorCode = 0;
        this.errorInfo = "";
        this.address = address;
    }

    AMapLocation(int errorCode, String errorInfo) {
        super("");
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
        this.address = "";
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    /** Address line from Android's Geocoder, or "" when it knows none. */
    public String getAddress() {
        return address;
    }
}
