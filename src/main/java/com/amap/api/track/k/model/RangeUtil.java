package com.amap.api.track.k.model;

import android.text.TextUtils;

/**
 * <p/>Range 工具类
 */
public class RangeUtil {
    /**
     * 根据定位精度范围，生成 range 字符串参数
     *
     * @param from 精度起始值
     * @param to   精度结束值
     * @return range 字符串
     */
    public static String createAccurationMode(int from, int to) {
        // Returns "" when both bounds are 0 or less; an empty range means no accuracy filter.
        if (from > 0 || to > 0) {
            StringBuffer sb = new StringBuffer();
            // A bound of 0 or less is left out but the dash stays: (100, 0) gives "100-" and (0,
            // 50) gives "-50".
            if (from > 0) {
                sb.append(from);
            }
            sb.append("-");
            if (to > 0) {
                sb.append(to);
            }
            return sb.toString();
        } else {
            return "";
        }
    }

    /**
     * 判断 range 字符串是否包含有效的精度参数
     *
     * @param range 字符串
     * @return true 是否是有效 range
     */
    public static boolean isValid(String range) {
        // Only checks for null or empty text, not the format.
        return !TextUtils.isEmpty(range);
    }
}
