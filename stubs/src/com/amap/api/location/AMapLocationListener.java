// Stand-in for the AMap location SDK (com.amap.api.location): receives location results.
package com.amap.api.location;

/**
 * Receives each fix, or an error result.
 */
public interface AMapLocationListener {

    void onLocationChanged(AMapLocation location);
}
