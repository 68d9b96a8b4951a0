package com.ixrorix.qcjlb.util;

import android.util.Base64;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The encoding of encrypted requests and answers (XUtilsHelper): triple DES,
 * DESede/CBC/PKCS5Padding. The key is the UTF-8 bytes of the key string (the install's iemi),
 * cut or zero-padded to 24 bytes; the IV is the first 8 of those bytes. The text is UTF-8, the
 * cipher text Base64 without line breaks.
 */
public class DES3 {
    private static final String ALGORITHM = "DESede/CBC/PKCS5Padding";

    private static Cipher cipher(int mode, String key) throws Exception {
        byte[] keyBytes = Arrays.copyOf(key.getBytes("UTF-8"), 24);
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(mode, new SecretKeySpec(keyBytes, "DESede"), new IvParameterSpec(Arrays.copyOf(keyBytes, 8)));
        return cipher;
    }

    public static String encode(String plainText, String key) throws Exception {
        byte[] data = cipher(Cipher.ENCRYPT_MODE, key).doFinal(plainText.getBytes("UTF-8"));
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static String decode(String cipherText, String key) throws Exception {
        byte[] data = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(cipherText, Base64.DEFAULT));
        return new String(data, "UTF-8");
    }
}
