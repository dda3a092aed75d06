package com.jalsalia.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Utils {

  /**
   * An empty string counts as null too.
   */
  public static boolean isNull(Object o) {
    return o == null || "".equals(o);
  }

  public static boolean notNull(Object o) {
    return o != null;
  }

  /**
   * 0 without a connected network, otherwise the network's type plus 1.
   */
  public static int getNetWork(Context context) {
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
    return info != null && info.isConnected() ? info.getType() + 1 : 0;
  }
}
