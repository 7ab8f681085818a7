// Stand-in for the aggregation SDK's host (not served by any registry): hands the Application's lifecycle
// to the prepared plug-in. Only onApplicationCreate has a matching plug-in hook
// (onChannelApplicationCreate); the others have none and do nothing.
package com.xh.libcommon.api;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.xh.channel.openapi.BasePluginLogic;
import com.xh.libcommon.tools.LogUtil;
import com.xh.libcommon.tools.PluginUtils;

public class XhImp {
    private static XhImp instance;

    public static synchronized XhImp getInstance() {
        if (instance == null) {
            instance = new XhImp();
        }
        return instance;
    }

    public void onAttachBaseContext(Application app, Context base) {
        LogUtil.openLog("XhImp onAttachBaseContext");
    }

    public void onApplicationCreate(Application app) {
        BasePluginLogic plugin = PluginUtils.getInstance().getPlugin();
        if (plugin == null) {
            LogUtil.openLog("XhImp onApplicationCreate: no plug-in");
            return;
        }
        plugin.onChannelApplicationCreate(app);
    }

    public void onTerminate(Application app) {
        LogUtil.openLog("XhImp onTerminate");
    }

    public void onConfigurationChanged(Configuration newConfig) {
        LogUtil.openLog("XhImp onConfigurationChanged");
    }
}
