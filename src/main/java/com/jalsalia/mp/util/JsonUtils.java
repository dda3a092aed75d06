/*
 * Parses JSON text into the given class with Gson. It returns null for an empty string, and it
 * also returns null, after logging the error, when parsing throws, so callers must check for null.
 */
package com.jalsalia.mp.util;

import com.applog.core.Logger;
import com.google.gson.Gson;

public class JsonUtils {
    public static <T> T fromJson(String json, Class<T> clazz) {
        if (StringUtils.isEmpty(json)) {
            return null;
        }

        T t = null;
        Gson jsonConverter = new Gson();
        try {
            t = jsonConverter.fromJson(json, clazz);
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }

        return t;
    }
}
