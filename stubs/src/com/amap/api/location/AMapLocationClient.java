// Stand-in for the AMap location SDK (com.amap.api.location): locates through Android's LocationManager.
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.util.List;

/**
 * Location client: startLocation listens to the providers of the option's mode on the main
 * looper and hands each fix to the listener.
 */
public class AMapLocationClient {

    /** Error code when the app holds no location permission. */
    private static final int ERROR_NO_PERMISSION = 12;

    private final Context context;
    private final LocationManager locationManager;
    private final Geocoder geocoder;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;

    private final LocationListener systemListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (listener != null) {
                // Coordinates are passed on as Android reports them (WGS-84), while AMap's SDK
                // gives GCJ-02 within mainland China, so points can sit a few hundred metres apart
                // from real AMap fixes.
                listener.onLocationChanged(new AMapLocation(location, addressOf(location)));
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.geocoder = new Geocoder(context);
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /** Starts updates; without a location permission the listener gets an error result instead. */
    public void startLocation() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (listener != null) {
                listener.onLocationChanged(new AMapLocation(ERROR_NO_PERMISSION, "缺少定位权限"));
            }
            return;
        }
        List<String> available = locationManager.getAllProviders();
        for (String provider : option.locationMode.providers) {
            if (available.contains(provider)) {
                // In Hight_Accuracy both GPS and network updates reach the listener separately, so
                // it can be called more often than once per interval, unlike AMap's client, which
                // reports one result per interval.
                locationManager.requestLocationUpdates(provider, option.interval, 0, systemListener, Looper.getMainLooper());
            }
        }
    }

    public void stopLocation() {
        locationManager.removeUpdates(systemListener);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private String addressOf(Location location) {
        if (!Geocoder.isPresent()) {
            return "";
        }
        try {
            List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty() && addresses.get(0).getAddressLine(0) != null) {
                return addresses.get(0).getAddressLine(0);
            }
        } catch (IOException e) {
            return "";
        }
        return "";
    }
}
