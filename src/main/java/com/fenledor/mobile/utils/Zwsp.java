/*
 * Stores and reads single string values in a named private preferences file.
 */
package com.fenledor.mobile.utils;

import android.content.Context;

/**
 * 按文件名保存的字符串配置
 */
public class Zwsp {

    public static boolean AddString(Context context, String fileName, String key, String value) {
        // commit writes synchronously and returns whether the write succeeded.
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    /**
     * 没有保存时返回"_default_"
     */
    public static String GetString(Context context, String fileName, String key) {
        // DeviceUtil.getCachedDeviceId maps this placeholder back to "".
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, "_default_");
    }
}
