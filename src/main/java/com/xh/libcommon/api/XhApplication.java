/*
 * Application subclass that, at each lifecycle step it overrides, loads configuration through
 * LoadConfig, prepares the plugin named by that configuration through PluginUtils, and forwards
 * the event to the XhImp singleton. In attachBaseContext the context is handed to LoadConfig
 * before loadConfig runs, and MultiDex is installed before XhImp is notified.
 */
package com.xh.libcommon.api;

import android.content.Context;
import android.content.res.Configuration;

import androidx.multidex.MultiDex;

import com.xh.libcommon.tools.LoadConfig;
import com.xh.libcommon.tools.PluginUtils;
import com.fenledor.game.sdk.ZwApplication;

public class XhApplication extends ZwApplication {
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        LoadConfig.setContext(base);
        LoadConfig.loadConfig();
        PluginUtils.getInstance().preparePlugin(LoadConfig.getXh_sdk_plugin());
        // MultiDex.install runs after plugin preparation but before XhImp gets the attach
        // callback, so XhImp's handler runs with the secondary dex files loaded.
        MultiDex.install(this);
        XhImp.getInstance().onAttachBaseContext(this, base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LoadConfig.loadConfig();
        PluginUtils.getInstance().preparePlugin(LoadConfig.getXh_sdk_plugin());
        XhImp.getInstance().onApplicationCreate(this);
    }

    @Override
    public void onTerminate() {
        PluginUtils.getInstance().preparePlugin(LoadConfig.getXh_sdk_plugin());
        super.onTerminate();
        XhImp.getInstance().onTerminate(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        PluginUtils.getInstance().preparePlugin(LoadConfig.getXh_sdk_plugin());
        super.onConfigurationChanged(newConfig);
        XhImp.getInstance().onConfigurationChanged(newConfig);
    }
}
