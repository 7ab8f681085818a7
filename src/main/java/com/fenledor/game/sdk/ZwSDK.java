/*
 * Keeps one process-wide instance holding the current Activity, the init response, the login token
 * and a list of result listeners. setSDKListener keeps at most one listener per concrete class.
 * onResult and onLoginResult pass each call to every registered listener in the order they were
 * registered. runOnMainThread lets code on other threads reach the main looper, and the lifecycle
 * hooks at the end have empty bodies.
 */
package com.fenledor.game.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;

import com.fenledor.game.sdk.verify.ZwToken;
import com.fenledor.mobile.net.entity.InitBean;

import java.util.ArrayList;
import java.util.List;

/**
 * SDK核心：保存当前Activity、初始化数据和登录token，并把结果分发给所有监听者
 */
public class ZwSDK {
    /**
     * Created on the first getInstance call and never reset afterwards.
     */
    private static ZwSDK instance;
    private Activity context;
    /**
     * Bound to the main looper when it is created, so posted runnables always run on the main
     * thread, whichever thread built the instance.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<ZwSDKListener> listeners = new ArrayList<>();
    private InitBean initData;
    private ZwToken zwToken;

    public static ZwSDK getInstance() {
        if (instance == null) {
            instance = new ZwSDK();
        }
        return instance;
    }

    public void init(Activity activity) {
        this.context = activity;
    }

    public Activity getContext() {
        return context;
    }

    public void setContext(Activity activity) {
        this.context = activity;
    }

    /**
     * 添加监听，同一类的监听只保留最后一个
     */
    public void setSDKListener(ZwSDKListener listener) {
        // Walks backwards so that removing index i does not shift entries still to be checked.
        // Classes are compared exactly, so two different anonymous ZwSDKListenerAdapter subclasses
        // both stay registered, while a second instance of the same class replaces the first.
        for (int i = listeners.size() - 1; i >= 0; i--) {
            if (listeners.get(i).getClass() == listener.getClass()) {
                listeners.remove(i);
            }
        }
        listeners.add(listener);
    }

    public void onResult(int code, String msg) {
        // Iterates over a copy, so a listener that calls setSDKListener inside its callback does
        // not cause a ConcurrentModificationException.
        for (ZwSDKListener listener : new ArrayList<>(listeners)) {
            listener.onResult(code, msg);
        }
    }

    public void onLoginResult(String result) {
        for (ZwSDKListener listener : new ArrayList<>(listeners)) {
            listener.onLoginResult(result);
        }
    }

    public void runOnMainThread(Runnable runnable) {
        // On the main thread the runnable runs at once, before this method returns; on any other
        // thread it is queued and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    public InitBean getInitData() {
        return initData;
    }

    public void setInitData(InitBean initData) {
        this.initData = initData;
    }

    public ZwToken getZWToken() {
        return zwToken;
    }

    public void setZWToken(ZwToken zwToken) {
        this.zwToken = zwToken;
    }

    /**
     * Clears only the token; initData, context and listeners stay, and getSDKUserID then returns
     * "".
     */
    public void setUserNull() {
        zwToken = null;
    }

    public String getSDKUserID() {
        // Returns "" when no token is stored; otherwise it returns the numeric userID as a decimal
        // string, e.g. 10086 becomes "10086".
        return zwToken == null ? "" : String.valueOf(zwToken.getUserID());
    }

    public String getMarkID(Context context) {
        // Goes through ZwSDKTools.getMetaData, so an absent zw_ad_mark key yields "".
        return ZwSDKTools.getMetaData(context, "zw_ad_mark");
    }

    public String getSubChannel() {
        // Returns the stored Activity's package name, or "" before init or setContext has stored
        // one.
        return context == null ? "" : context.getPackageName();
    }

    public void onCreate() {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onRestart() {
    }

    public void onBackPressed() {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }
}
