/*
 * Decrypts byte arrays with AES in CBC mode with PKCS5 padding. The public decrypt method passes
 * its input and raw key to a private helper. The helper builds the key, the IV and a new Cipher on
 * every call, so calls share no state.
 */
package com.jalsalia.mp.util;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

    public static byte[] decrypt(byte[] src, byte[] key) throws UnsupportedEncodingException,
            InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return cipher(src, key, Cipher.DECRYPT_MODE);
    }

    private static byte[] cipher(byte[] src, byte[] keyBytes, int mode) throws UnsupportedEncodingException,
            InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
        // The IV is fixed. These 16 ASCII characters encode to 16 UTF-8 bytes, which is the AES
        // block size that CBC requires, so the data must have been encrypted with this same IV.
        byte[] iv = "WKD_FILE_AES_VIS".getBytes("UTF-8");
        IvParameterSpec ivSpec = new IvParameterSpec(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, key, ivSpec);
        return cipher.doFinal(src);
    }

}
