/*
 * Wraps one JSON object parsed from text and reads it leniently. load replaces the object and
 * falls back to an empty one on any parse failure. The getters turn missing or null values into
 * empty text or empty arrays instead of throwing; getJSONArray is the one exception.
 */
package com.amap.api.col.overlay;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads values of one JSON object; text that is not an object reads as an empty one.
 */
public class JsonReader {
    /**
     * Starts empty, so getters called before load read nothing rather than throwing.
     */
    private JSONObject json = new JSONObject();

    public JsonReader load(String text) {
        try {
            json = new JSONObject(text);
        } catch (Throwable e) {
            json = new JSONObject();
        }
        return this;
    }

    /**
     * A value as text; a nested object or array as its JSON text; "" when missing or null.
     */
    public String getString(String key) {
        Object value = json.opt(key);
        return value == null || value == JSONObject.NULL ? "" : String.valueOf(value);
    }

    /**
     * The JSON text of each element of an array; empty when the key is missing or not an array.
     */
    public String[] getArray(String key) {
        JSONArray array = json.optJSONArray(key);
        String[] items = new String[array == null ? 0 : array.length()];
        for (int i = 0; i < items.length; i++) {
            // An object element becomes its JSON text, so it can be passed to load of another
            // reader.
            items[i] = String.valueOf(array.opt(i));
        }
        return items;
    }

    /**
     * Throws when the key is missing or not an array.
     */
    public JSONArray getJSONArray(String key) throws JSONException {
        return json.getJSONArray(key);
    }
}
