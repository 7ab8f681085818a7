/*
 * Reads the app's manifest meta-data bundle through PackageManager and returns single values from
 * it. It falls back to "" or 0 when the bundle or the key is missing, or when the package lookup
 * fails.
 */
package com.fenledor.game.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

/**
 * 读取manifest中的meta-data
 */
public class ZwSDKTools {

    /**
     * 任意类型的meta-data都以字符串返回，没有时返回""
     */
    public static String getMetaData(Context ctx, String key) {
        Bundle metaData = getMetaDataBundle(ctx);
        if (metaData == null || metaData.get(key) == null) {
            return "";
        }
        // String.valueOf turns numbers and booleans into text, e.g. an integer 3 becomes "3".
        return String.valueOf(metaData.get(key));
    }

    public static int getMetaDataInt(Context ctx, String key) {
        Bundle metaData = getMetaDataBundle(ctx);
        // Bundle.getInt returns 0 when the key is absent or holds a value that is not an int.
        return metaData == null ? 0 : metaData.getInt(key);
    }

    private static Bundle getMetaDataBundle(Context ctx) {
        try {
            return ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("fenledor", "meta-data: " + e.getMessage());
            return null;
        }
    }
}
