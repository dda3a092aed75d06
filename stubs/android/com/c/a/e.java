/* Stand-in for the logger that the code calls as com.c.a.e: each call goes to android.util.Log. */
package com.c.a;

import android.util.Log;

public final class e {
    private static final String TAG = "MPApp";

    public static void a(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void a(String message, Object... args) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void a(Throwable throwable, String message, Object... args) {
        Log.e(TAG, message, throwable);
    }
}
