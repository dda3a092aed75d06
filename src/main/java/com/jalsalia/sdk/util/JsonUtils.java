/*
 * Turns JSON text into an object of the given class with a fresh Gson. Null text gives null, the
 * text is trimmed first, and the result is logged only in debug mode.
 */
package com.jalsalia.sdk.util;

import com.google.gson.Gson;

public class JsonUtils {
  public static <T> T parseJson2Obj(String jsonString, Class<T> clazz) {

    if (jsonString == null) {
      return null;
    }

    Gson gson = new Gson();
    T result = gson.fromJson(jsonString.trim(), clazz);

    if (SdkConfig.self().isDebug()) {
      MyLog.debug(JsonUtils.class, "parseJson2Obj >> "
          + ((result == null) ? "" : result.toString()));
    }

    return result;
  }
}
