/*
 * Converts dp to pixels with the app's display density, rounding to nearest: 10dp at density 2.75
 * gives 27.5 + 0.5, so 28.
 */
package com.jalsalia.mp.util;

import com.jalsalia.mp.app.MPApplication;

public final class DensityUtils {
    public static int dpToPx(float dpValue) {
        final float scale = MPApplication.getInstance().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
