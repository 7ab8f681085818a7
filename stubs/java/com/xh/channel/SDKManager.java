// Stand-in for the aggregation SDK's host (not served by any registry): the main-thread handler and
// the listeners the game registers.
package com.xh.channel;

import android.os.Handler;
import android.os.Looper;

import com.xh.libcommon.listener.ILoginListener;
import com.xh.libcommon.listener.ILogoutListener;
import com.xh.libcommon.listener.IPayListener;

public class SDKManager {
    private static SDKManager instance;
    private Handler mainHandler;
    private ILoginListener loginListener;
    private ILogoutListener logoutListener;
    private IPayListener payListener;

    public static synchronized SDKManager getInstance() {
        if (instance == null) {
            instance = new SDKManager();
        }
        return instance;
    }

    public synchronized Handler getMainHandler() {
        // Made again if the main looper changed (a fresh test environment).
        if (mainHandler == null || mainHandler.getLooper() != Looper.getMainLooper()) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    public ILoginListener getLoginListener() {
        return loginListener;
    }

    public void setLoginListener(ILoginListener loginListener) {
        this.loginListener = loginListener;
    }

    public ILogoutListener getLogoutListener() {
        return logoutListener;
    }

    public void setLogoutListener(ILogoutListener logoutListener) {
        this.logoutListener = logoutListener;
    }

    public IPayListener getPayListener() {
        return payListener;
    }

    public void setPayListener(IPayListener payListener) {
        this.payListener = payListener;
    }
}
