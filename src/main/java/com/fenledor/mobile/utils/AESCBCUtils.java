/*
 * Encrypts and decrypts request text with AES in CBC mode with PKCS5 padding, using a fixed key
 * and IV. It also joins parameter maps into k=v&k=v strings, which ZwHttpUtil and Md5Utils both
 * use. A new Cipher is built on every call, so the shared instance keeps no cipher state between
 * calls.
 */
package com.fenledor.mobile.utils;

import android.util.Base64;
import android.util.Log;

import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC加解密，密文以Base64表示
 */
public class AESCBCUtils {
    /**
     * SecretKeySpec takes the key's UTF-8 bytes, and AES accepts only 16, 24 or 32 of them; any
     * other length makes init throw, so encrypt and decrypt return null.
     */
    private static final String KEY = "YOUR_AES_KEY_16B";
    /**
     * The IV must be exactly 16 UTF-8 bytes, the AES block size, or cipher init throws.
     */
    private static final String IV = "YOUR_AES_IV_16BY";
    private static AESCBCUtils instance;

    public static AESCBCUtils getInstance() {
        if (instance == null) {
            instance = new AESCBCUtils();
        }
        return instance;
    }

    /**
     * 加密，返回带换行的Base64文本；失败返回null
     */
    public String encrypt(String text) {
        try {
            byte[] data = cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes("UTF-8"));
            // DEFAULT wraps lines every 76 characters, which is why ZwHttpUtil strips newlines
            // from this result.
            return Base64.encodeToString(data, Base64.DEFAULT);
        } catch (Exception e) {
            Log.e("fenledor", "encrypt: " + e);
            return null;
        }
    }

    /**
     * 解密Base64密文；失败返回null
     */
    public String decrypt(String text) {
        try {
            // The input must be standard Base64; a string that fails to decode is caught like any
            // other error, and null is returned.
            byte[] data = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(text, Base64.DEFAULT));
            return new String(data, "UTF-8");
        } catch (Exception e) {
            Log.e("fenledor", "decrypt: " + e);
            return null;
        }
    }

    private Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"), new IvParameterSpec(IV.getBytes("UTF-8")));
        return cipher;
    }

    /**
     * 参数拼接为 k1=v1&k2=v2，顺序与map一致
     */
    public static String asUrlParams(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append("&");
            }
            // Keys and values are not URL-encoded, a null value appears as the text "null", and an
            // empty map gives "".
            sb.append(entry.getKey()).append("=").append(entry.getValue());
        }
        return sb.toString();
    }
}
