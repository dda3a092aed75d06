package com.jalsalia.mp.util;

import android.util.Base64;

public class Base64Utils {

    /**
     * Base64 of len bytes from off, on one line.
     */
    public static String encode(byte[] bytes, int off, int len) {
        return Base64.encodeToString(bytes, off, len, Base64.NO_WRAP);
    }
}
