package com.amap.api.col.overlay;

import android.graphics.Point;
import android.os.RemoteException;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;

import mapcore.internal.api.delegate.CameraUpdateRequest;
import mapcore.internal.api.delegate.CameraUpdateRequest.UpdateType;

/**
 * Applies one CameraUpdateRequest to a MapView2, then refreshes the scale controls and flushes the
 * Registry.
 */
final class CameraUpdateHandler {

    public CameraUpdateHandler(MapView2 mapView) {
        map = mapView;
    }

    private int lastZoom;
    private MapView2 map;


     /**
      * Every exception, RemoteException included, is caught and logged, so this never throws to
      * callers.
      */
     protected final void runCameraUpdate(CameraUpdateRequest cameraUpdate) throws RemoteException {


        try {
            // Without a map or controller, nothing is applied or flushed.
            if (map == null || map.controller == null) {
                return;
            }
            // Read before the update, so zoomBy adds its amount to the starting zoom.
            float zoom = map.getZoomLevel();
            if (cameraUpdate.nowType == UpdateType.scrollBy) {
                if (map.controller != null) {
                    map.controller.scrollBy((int) cameraUpdate.xPixel,
                            (int) cameraUpdate.yPixel);
                }
                map.postInvalidate();
            } else if (cameraUpdate.nowType == UpdateType.zoomIn) {
                map.controller.stepZoom(true);

            } else if (cameraUpdate.nowType == UpdateType.zoomOut) {
                map.controller.stepZoom(false);

            } else if (cameraUpdate.nowType == UpdateType.zoomTo) {
                float zoomTo = cameraUpdate.zoom;
                map.controller.setZoom(zoomTo);

            } else if (cameraUpdate.nowType == UpdateType.zoomBy) {
                float amount = cameraUpdate.amount;
                float desZoom = amount + zoom;
                // Clamped before the delta is taken, so the delta passed on stays within the
                // allowed range; e.g. zoom 10, amount 2.5 gives 12.5 and delta 2.5 if in range.
                desZoom = map.clampZoom(desZoom);
                Point focusP = cameraUpdate.focus;
                float delta = desZoom - zoom;
                if (focusP != null) {
                    map.zoomAt(delta, focusP, false, 0L);
                } else {
                    map.controller.setZoom(desZoom);
                }
            } else if (cameraUpdate.nowType == UpdateType.newCameraPosition) {
                CameraPosition cp = cameraUpdate.cameraPosition;
                if (cp != null) {

                    LatLng latLng = cp.target;
                    // Degrees to integer micro-degrees, truncated toward zero: 39.9 becomes
                    // 39900000, and ±180 degrees still fits in an int.
                    int latE6 = (int) (latLng.latitude * 1e6);
                    int lngE6 = (int) (latLng.longitude * 1e6);
                    GeoPoint gp = new GeoPoint(latE6, lngE6);
                    map.controller.setCenterAndZoom(gp, cp.zoom);
                }

            } else if (cameraUpdate.nowType == UpdateType.changeCenter) {
                CameraPosition cp = cameraUpdate.cameraPosition;
                LatLng latLng = cp.target;

                int latE6 = (int) (latLng.latitude * 1e6);
                int lngE6 = (int) (latLng.longitude * 1e6);
                GeoPoint gp = new GeoPoint(latE6, lngE6);
                map.controller.setCenter(gp);
            } else if (cameraUpdate.nowType == UpdateType.newLatLngBounds
                    || cameraUpdate.nowType == UpdateType.newLatLngBoundsWithSize) {
                map.applyCameraUpdate(cameraUpdate, false, -1L);
            } else {
                // Types not handled above are only marked finished.
                cameraUpdate.isChangeFinished = true;
            }
            if (zoom != lastZoom) {
                if (map.getUiSettings().isScaleControlsEnabled()) {
                    map.updateScaleControls();
                }
            }
            Registry.getInstance().flush();

        } catch (Exception e) {
            ErrorLog.log(e, "AMapCallback", "runCameraUpdate");
        }
    }

}
