package com.jalsalia.mp.util;

/**
 * <p/>
 * 字符串工具类
 */
public class StringUtils {
    /**
     * 判断指定字符串是否为null或长度为0
     * @param str 待判断字符串
     * @return true为空, false为非空
     */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }
}
