package com.jalsalia.sdk.util;

import com.json.core.JsonConverter;

public class JsonUtils {
  /**
   * Returns null for null input, trims before parsing, and logs the result only in debug mode.
   */
  public static <T> Object parseJson2Obj(String jsonString, Class<T> clazz) {

    if (jsonString == null) {
      return null;
    }

    JsonConverter gson = new JsonConverter();
    Object woBook = gson.fromJson(jsonString.trim(), clazz);

    if (SdkConfig.self().isDebug()) {
      MyLog.debug(JsonUtils.class, "parseJson2Obj >> "
          + ((woBook == null) ? "" : woBook.toString()));
    }

    return woBook;
  }
}
