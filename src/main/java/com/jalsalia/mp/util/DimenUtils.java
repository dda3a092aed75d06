/*
 * Converts dip to pixels with TypedValue and truncates: 10dip at density 2.75 is 27.5 and is
 * returned as 27, whereas DensityUtils rounds it to 28.
 */
package com.jalsalia.mp.util;

import android.util.TypedValue;

import com.jalsalia.mp.app.MPApplication;

public class DimenUtils {

    /**
     * dip转换成px
     * @param valueInDip 转换之前的dip值
     * @return 转换之后的px值
     */
    public static int dipToPx(int valueInDip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valueInDip,
                MPApplication.getInstance().getResources().getDisplayMetrics());
    }
}
