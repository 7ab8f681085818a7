/*
 * Signs requests by joining the parameters with asUrlParams, appending ZwBaseInfo.MD5Key, and
 * taking MD5 as 32 lowercase hex characters.
 */
package com.fenledor.mobile.utils;

import com.fenledor.mobile.base.ZwBaseInfo;

import java.security.MessageDigest;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * 签名：按键排序的参数串加上MD5Key后取MD5
 */
public class Md5Utils {

    public static String sign(SortedMap<String, String> params) {
        return md5(AESCBCUtils.asUrlParams(params) + ZwBaseInfo.MD5Key);
    }

    /**
     * Copies any map into a TreeMap so the keys are sorted before signing, e.g. uid and game_id
     * sign as "game_id=…&uid=…"; AfterLoginTest checks the VIP URL's sign this way.
     */
    public static String signServer(Map<String, String> params) {
        return sign(new TreeMap<>(params));
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff makes each byte non-negative so it prints as two hex digits, e.g. -1
                // becomes "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // If hashing fails, the signature is an empty string.
            return "";
        }
    }
}
