/*
 * Turns JSON text into an instance of a given class with one shared Gson, and logs and returns
 * null when the text is malformed.
 */
package com.lib.commonlib.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class DataJsonTranslation {
    private static final Gson gson = new Gson();

    /** The object that json describes, or null where json is not such an object. */
    public static <T> T jsonToObject(String json, Class<T> type) {
        try {
            return gson.fromJson(json, type);
        } catch (JsonParseException e) {
            MLog.e("not " + type.getSimpleName() + " json: " + json, e);
            return null;
        }
    }
}
