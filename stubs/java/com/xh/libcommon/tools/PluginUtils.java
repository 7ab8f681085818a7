// Stand-in for the aggregation SDK's host (not served by any registry): creates the named plug-in once by
// reflection; preparing the same name again keeps the same instance.
package com.xh.libcommon.tools;

import com.xh.channel.openapi.BasePluginLogic;

public class PluginUtils {
    private static PluginUtils instance;
    private String pluginName;
    private BasePluginLogic plugin;

    public static synchronized PluginUtils getInstance() {
        if (instance == null) {
            instance = new PluginUtils();
        }
        return instance;
    }

    public synchronized void preparePlugin(String className) {
        if (className == null || className.length() == 0) {
            LogUtil.openLog("PluginUtils: no plug-in name");
            return;
        }
        if (plugin != null && className.equals(pluginName)) {
            return;
        }
        try {
            plugin = (BasePluginLogic) Class.forName(className).getDeclaredConstructor().newInstance();
            pluginName = className;
        } catch (Exception e) {
            LogUtil.openLog("PluginUtils: cannot create " + className + ": " + e);
        }
    }

    public BasePluginLogic getPlugin() {
        return plugin;
    }
}
