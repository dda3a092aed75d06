/*
 * Computes MD5 digests as uppercase hex. A string is encoded with the platform default charset and
 * hashed, then each byte becomes two characters, so a result is 32 characters long.
 */
package com.jalsalia.mp.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import com.applog.core.Logger;

/**
 * MD5加密工具类
 */
public final class Md5Utils {
    private final static char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * md5 编码
     */
    public static String md5Hex(String src) {
        // Null or empty input returns an empty string without hashing. An empty byte array reaches
        // the same result because digest returns null.
        if (src == null || src.length() == 0) {
            return "";
        }

        return md5Hex(src.getBytes());
    }

    public static String md5Hex(byte[] src) {
        return toHexString(md5Bytes(src));
    }

    private static byte[] digest(byte[] src, String algo) {
        if (src == null || src.length <= 0) {
            return null;
        }

        try {
            MessageDigest digest = MessageDigest.getInstance(algo);
            digest.update(src);
            return digest.digest();
        } catch (NoSuchAlgorithmException e) {
            Logger.error(e.getMessage());
        }

        return null;
    }

    /**
     * md5 字节 编码
     */
    public static byte[] md5Bytes(byte[] src) {
        return digest(src, "MD5");
    }

    private static String toHexString(byte[] binaryData) {
        if (binaryData == null) {
            return "";
        }

        int dataSize = binaryData.length;
        if (dataSize <= 0) {
            return "";
        }

        char[] buffer = new char[dataSize << 1];
        int i = 0;
        for (int j = 0; i < dataSize; ++i) {
            // Writes the high nibble, then the low one: byte 0x3C gives '3' then 'C'. The mask
            // after >>> drops the sign-extended bits of negative bytes.
            buffer[j++] = HEX_DIGITS[(binaryData[i] >>> 4) & 0xF];
            buffer[j++] = HEX_DIGITS[binaryData[i] & 0xF];
        }

        return new String(buffer);
    }
}
