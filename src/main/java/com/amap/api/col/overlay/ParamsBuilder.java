/*
 * Builds a request's param map as text through chained puts; numbers become their decimal text,
 * and a later put of the same key replaces the earlier value.
 */
package com.amap.api.col.overlay;

import java.util.HashMap;
import java.util.Map;

/**
 * Collects request params as text.
 */
public class ParamsBuilder {
    private final Map<String, String> params = new HashMap<>();

    public ParamsBuilder put(String key, long value) {
        params.put(key, String.valueOf(value));
        return this;
    }

    public ParamsBuilder put(String key, String value) {
        params.put(key, value);
        return this;
    }

    /**
     * Puts the value only when add is true.
     */
    public ParamsBuilder put(String key, String value, boolean add) {
        if (add) {
            params.put(key, value);
        }
        return this;
    }

    public Map<String, String> build() {
        // Returns the builder's own map, not a copy, so later puts change it too.
        return params;
    }
}
