/*
 * Defines two sort-order codes; getMode folds any value other than 0, such as 5 or -1, into
 * NEW_FIRST.
 */
package com.amap.api.track.k.model;

/**
 * <p/>排序
 */
public class SortOrder {
    /**
     * 0:时间升序
     */
    public static final int OLD_FIRST = 0;
    /**
     * 1:时间降序
     */
    public static final int NEW_FIRST = 1;

    public static int getMode(int sortOrder) {
        return sortOrder != OLD_FIRST ? NEW_FIRST : OLD_FIRST;
    }
}
