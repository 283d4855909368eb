// Stand-in for Matisse (com.zhihu.matisse): where photos taken in the picker would be stored.
package com.zhihu.matisse.internal.entity;

/**
 * Storage of captured photos: public or private, and the FileProvider authority.
 */
public class CaptureStrategy {

    public final boolean isPublic;
    public final String authority;

    public CaptureStrategy(boolean isPublic, String authority) {
        this.isPublic = isPublic;
        this.authority = authority;
    }
}
