/*
 * Shared helpers for the SDK. They cover resource lookup by name, the SDK's own preferences file,
 * manifest meta-data, the package version, a click debounce and an ID-card checksum. The debounce
 * keeps its last time in a static field, so every caller in the process shares it.
 */
package com.fenledor.mobile.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.util.Log;

import com.fenledor.mobile.base.ZwBaseInfo;

public class ZwUtils {
    private static final String SP_NAME = "fenledor_sdk";
    private static final int FAST_CLICK_DELAY = 500;
    /**
     * Starting at -500 lets the first click pass even when elapsedRealtime is still small, e.g.
     * now=100 gives 600, which is not below 500.
     */
    private static long lastClickTime = -FAST_CLICK_DELAY;

    /**
     * 按名称查找资源id，使用保存的Context，所以字段初始化时也可调用
     */
    public static int addRInfo(String type, String name) {
        Context context = ZwBaseInfo.gContext;
        // ZwBaseInfo.gContext must be set first, and getIdentifier returns 0 when no resource
        // matches.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    private static SharedPreferences getSp(Context context) {
        // All the boolean and string values below share this one private file.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getStringKeyForBoolValue(Context context, String key) {
        // A missing key reads as false here and as "" in getStringKeyForValue.
        return getSp(context).getBoolean(key, false);
    }

    public static String getStringKeyForValue(Context context, String key) {
        return getSp(context).getString(key, "");
    }

    public static void setSharePreferences(Context context, String key, String value) {
        // apply writes asynchronously and reports nothing, unlike Zwsp.AddString, which commits.
        getSp(context).edit().putString(key, value).apply();
    }

    public static void setSharePreferences(Context context, String key, boolean value) {
        getSp(context).edit().putBoolean(key, value).apply();
    }

    public static String getStringFromMetaData(Context context, String key) {
        try {
            // A missing meta-data bundle throws inside the try, so the result is null, the same as
            // for a missing key.
            return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString(key);
        } catch (Exception e) {
            Log.e("fenledor", "meta-data: " + e.getMessage());
            return null;
        }
    }

    /**
     * 防止重复点击：距上次点击不足500毫秒时返回false
     */
    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        // e.g. last=1000 and now=1300: 300 is below 500, so the method returns false and
        // lastClickTime is not updated, which means the window counts from the last accepted
        // click.
        if (now - lastClickTime < FAST_CLICK_DELAY) {
            return false;
        }
        lastClickTime = now;
        return true;
    }

    /**
     * 18位身份证号码：前17位数字，最后一位校验码
     */
    public static boolean isIdNO(Context context, String num) {
        // The regex guarantees 17 digits followed by a digit, X or x, so each of the first 17
        // characters maps to 0–9 below; context is not used.
        if (num == null || !num.matches("\\d{17}[0-9Xx]")) {
            return false;
        }
        // Worked case: seventeen 1s give a weighted sum of 100, and 100 % 11 = 1, which selects
        // '0', so "111111111111111110" passes.
        int[] weight = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (num.charAt(i) - '0') * weight[i];
        }
        // The last character is uppercased, so x and X both match the table's 'X'.
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(num.charAt(17));
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // 0 when the package lookup fails.
        return info == null ? 0 : info.versionCode;
    }

    public static String getGameVersionCode(Context context) {
        return String.valueOf(getVersionCode(context));
    }

    public static int getTargetSdkVersion(Context context) {
        return context.getApplicationInfo().targetSdkVersion;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
