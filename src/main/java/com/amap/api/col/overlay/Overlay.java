package com.amap.api.col.overlay;

import android.graphics.Canvas;
import android.os.RemoteException;

import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;

import mapcore.internal.api.delegate.OverlayDelegate;

/**
 * An image overlay placed by position or bounds. Every method declares RemoteException except
 * destroy and isReady, so callers of the rest must handle it.
 */
public interface Overlay extends Drawable {

    void setDimensions(float width, float height) throws RemoteException;

    void setDimensions(float width) throws RemoteException;

    void setBearing(float bearing) throws RemoteException;

    void setPositionFromBounds(LatLngBounds latLngBounds) throws RemoteException;

    void setImage(BitmapDescriptor bitmapDescriptor) throws RemoteException;

    void setPosition(LatLng latLng) throws RemoteException;

    void setAnchor(float anchorU, float anchorV) throws RemoteException;

    float getWidth() throws RemoteException;

    float getHeight() throws RemoteException;

    float getBearing() throws RemoteException;

    void setTransparency(float transparency) throws RemoteException;

    LatLngBounds getBounds() throws RemoteException;

    LatLng getPosition() throws RemoteException;

    @Override
    void draw(Canvas canvas) throws RemoteException;

    float getTransparency() throws RemoteException;

    /**
     * Unlike remove, this declares no RemoteException.
     */
    @Override
    void destroy();

    @Override
    float getZIndex() throws RemoteException;

    @Override
    String getId() throws RemoteException;

    /**
     * Takes an OverlayDelegate rather than Object, so it stays separate from equals.
     */
    @Override
    boolean equalsRemote(OverlayDelegate other) throws RemoteException;

    @Override
    void setZIndex(float zIndex) throws RemoteException;

    @Override
    boolean isVisible() throws RemoteException;

    @Override
    void setVisible(boolean visible) throws RemoteException;

    @Override
    int hashCodeRemote() throws RemoteException;

    @Override
    void remove() throws RemoteException;

    @Override
    boolean isReady();


}
