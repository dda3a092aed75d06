/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the 16-byte digest as 32 lowercase hex
 * characters; exceptions propagate unchanged.
 */
package com.synerel.mchat.utils

import java.nio.charset.Charset
import java.security.MessageDigest

object MD5Util {
    fun MD5(s: String): String {
        val hexDigits = "0123456789abcdef".toCharArray()
        try {
            val bytes = s.toByteArray(charset = charset("UTF-8"))
            val digest = MessageDigest.getInstance("MD5").run {
                update(bytes)
                digest()
            }

            val chars = CharArray(digest.size * 2)
            var index = 0
            for (ch in digest) {
                // Byte 0xAB is -85; its sign-extended int shifted with ushr 4 and masked with 15
                // gives 10 ('a'), and the low nibble gives 11 ('b').
                chars[index++] = hexDigits[ch.toInt().ushr(4) and 15]
                chars[index++] = hexDigits[ch.toInt() and 15]
            }

            return String(chars)
        } catch (e: Exception) {
            throw e
        }
    }
}
