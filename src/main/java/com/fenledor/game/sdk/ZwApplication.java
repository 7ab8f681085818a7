/*
 * Stores itself in ZwBaseInfo.gContext when the application starts, unless another context is
 * already stored there.
 */
package com.fenledor.game.sdk;

import android.app.Application;

import com.fenledor.mobile.base.ZwBaseInfo;

/**
 * SDK的Application：保存应用的Context，供按名称查找资源使用
 */
public class ZwApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        if (ZwBaseInfo.gContext == null) {
            ZwBaseInfo.gContext = this;
        }
    }
}
