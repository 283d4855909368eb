/*
 * Declares a contract for objects exposing an integer index and a long timestamp.
 */
package com.amap.api.col.overlay;

public interface Stamped {

    public int getIndex();

    public long getTimestamp();
}
