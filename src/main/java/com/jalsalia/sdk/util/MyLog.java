/*
 * Writes log lines at three levels, tagged with the given class's simple name.
 */
package com.jalsalia.sdk.util;

import android.util.Log;

/**
 * Logging tagged with the calling class's simple name.
 */
public class MyLog {

  /**
   * For an anonymous class, the tag is empty.
   */
  public static void debug(Class<?> clazz, String msg) {
    Log.d(clazz.getSimpleName(), msg);
  }

  public static void info(Class<?> clazz, String msg) {
    Log.i(clazz.getSimpleName(), msg);
  }

  public static void error(Class<?> clazz, String msg) {
    Log.e(clazz.getSimpleName(), msg);
  }
}
