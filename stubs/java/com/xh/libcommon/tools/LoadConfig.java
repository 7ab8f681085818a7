// Stand-in for the aggregation SDK's host (not served by any registry): reads the plug-in's class name
// from the application's manifest meta-data "xh_sdk_plugin".
package com.xh.libcommon.tools;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class LoadConfig {
    private static Context context;
    private static String xh_sdk_plugin;

    public static void setContext(Context ctx) {
        context = ctx;
    }

    public static void loadConfig() {
        if (context == null) {
            LogUtil.openLog("LoadConfig: no context");
            return;
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            xh_sdk_plugin = info.metaData == null ? null : info.metaData.getString("xh_sdk_plugin");
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.openLog("LoadConfig: " + e);
        }
        LogUtil.openLog("LoadConfig xh_sdk_plugin=" + xh_sdk_plugin);
    }

    public static String getXh_sdk_plugin() {
        return xh_sdk_plugin;
    }
}
