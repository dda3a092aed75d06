/* Stand-in for the logger that the code calls as com.applog.core.Logger: errors go to android.util.Log. */
package com.applog.core;

import android.util.Log;

public final class Logger {
    private static final String TAG = "MPApp";

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void error(Throwable throwable, String message) {
        Log.e(TAG, message, throwable);
    }
}
