/*
 * Reads and writes single values in a private SharedPreferences file named after the app's package
 * name, reopening it on every call into the shared static field.
 */
package com.jalsalia.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtils {
  private static SharedPreferences mShareConfig;

  public static <T> void addConfigInfo(
      Context context, String key, T value) {
    if (Utils.notNull(value)) {
      mShareConfig =
          context.getSharedPreferences(context.getPackageName(),
              Context.MODE_PRIVATE);
      if (mShareConfig != null) {
        SharedPreferences.Editor edit = mShareConfig.edit();
        if (edit != null) {
          // Only strings have their key and value trimmed; Long and Boolean are stored under the
          // key as given, and other types write nothing, though commit still runs.
          if (value instanceof String) {
            edit.putString(key.trim(), ((String) value).trim());
          } else if (value instanceof Long) {
            edit.putLong(key, (Long) value);
          } else if (value instanceof Boolean) {
            edit.putBoolean(key, (Boolean) value);
          }

          edit.commit();
        }
      }
    }
  }

  @SuppressWarnings("unchecked")
  public static <T> T getValueByKey(
      Context context, String key, Class<T> clazz) {
    T value = null;
    if (Utils.notNull(key)) {
      mShareConfig =
          context.getSharedPreferences(context.getPackageName(),
              Context.MODE_PRIVATE);
      if (mShareConfig != null) {
        // Missing keys give defaults: "" for String, 0 for Long and Integer, true for Boolean. Any
        // other class, or a key rejected by Utils.notNull, gives null.
        if (clazz.equals(String.class)) {
          value = (T) mShareConfig.getString(key, "");
        } else if (clazz.equals(Long.class)) {
          value = (T) (Long) mShareConfig.getLong(key, 0);
        } else if (clazz.equals(Boolean.class)) {
          value = (T) (Boolean) mShareConfig.getBoolean(key, true);
        } else if (clazz.equals(Integer.class)) {
          value = (T) (Integer) mShareConfig.getInt(key, 0);
        }
      }
    }

    return value;
  }
}
