/*
 * Formats the current time with the caller's pattern in the default locale. An invalid pattern
 * makes SimpleDateFormat throw IllegalArgumentException.
 */
package com.jalsalia.mp.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatUtils {
    /**
     * 获取当前时间的格式化样式
     * @param format 格式化样式
     */
    public static String formatCurrentTime(String format) {
        SimpleDateFormat df = new SimpleDateFormat(format, Locale.getDefault());
        return df.format(new Date(System.currentTimeMillis()));
    }
}
