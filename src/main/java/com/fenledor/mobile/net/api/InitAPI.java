/*
 * Sends the SDK init request to game/init, made of the base parameters plus the install flag. It
 * also offers four device-id logging entry points that all forward to LogAPI.crashLog unchanged.
 */
package com.fenledor.mobile.net.api;

import android.app.Activity;
import android.content.Context;

import com.fenledor.mobile.net.ZwHttpCallback;
import com.fenledor.mobile.net.base.BaseHasMap;
import com.fenledor.mobile.net.utils.ZwHttpUtil;
import com.fenledor.mobile.toutiao.LogAPI;

import java.util.SortedMap;

/**
 * 初始化接口和设备id相关的日志上报
 */
public class InitAPI {

    /**
     * @param install 首次安装为1
     */
    public static <T> void initSDK(Activity activity, int install, ZwHttpCallback<T> callback) {
        SortedMap<String, String> params = BaseHasMap.getBaseInfo(activity);
        // The install flag is sent as its decimal string, e.g. 1 becomes "1".
        params.put("install", String.valueOf(install));
        ZwHttpUtil.getInstance().postEncrypted("game/init", params, callback);
    }

    /**
     * The four crash*Log methods differ only in name, and each passes its arguments straight to
     * LogAPI.crashLog, so only msg tells their reports apart.
     */
    public static <T> void crashOAIDLog(Context context, String msg, ZwHttpCallback<T> callback) {
        LogAPI.crashLog(context, msg, callback);
    }

    public static <T> void crashNotGetOAIDLog(Context context, String msg, ZwHttpCallback<T> callback) {
        LogAPI.crashLog(context, msg, callback);
    }

    public static <T> void crashCacheOAIDLog(Context context, String msg, ZwHttpCallback<T> callback) {
        LogAPI.crashLog(context, msg, callback);
    }

    public static <T> void crashCacheUUIDLog(Context context, String msg, ZwHttpCallback<T> callback) {
        LogAPI.crashLog(context, msg, callback);
    }
}
