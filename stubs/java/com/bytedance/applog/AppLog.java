// Stand-in for ByteDance's AppLog ad-attribution SDK (not served by any registry): start-up only.
// It keeps the config it was started with, so a test can read it back with getInitConfig().
package com.bytedance.applog;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class AppLog {
    private static final String TAG = "applog";
    private static boolean encryptAndCompress;
    private static InitConfig initConfig;

    public static void setEncryptAndCompress(boolean enable) {
        encryptAndCompress = enable;
    }

    public static void init(Context context, InitConfig config, Activity activity) {
        initConfig = config;
        Log.d(TAG, "init appId=" + (config == null ? null : config.getAppId())
                + " channel=" + (config == null ? null : config.getChannel()));
    }

    public static InitConfig getInitConfig() {
        return initConfig;
    }
}
