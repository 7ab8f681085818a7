// Stand-in for the aggregation SDK's host (not served by any registry): the base of a channel plug-in.
// Every hook is empty; xhLogin is the host's own sign-in: it keeps the request and answers with
// a LoginBean carrying the partner_data it got.
package com.xh.channel.openapi;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.xh.channel.bean.LoginBean;
import com.xh.channel.bean.OrderBean;
import com.xh.channel.interfaces.CallBack;
import com.xh.libcommon.listener.IInitListener;
import com.xh.libcommon.listener.ILogoutListener;
import com.xh.libcommon.model.RoleInfo;
import com.xh.libcommon.tools.LogUtil;

import java.util.HashMap;

public class BasePluginLogic {
    private HashMap<String, Object> lastLoginParams;

    public void onChannelApplicationCreate(Application context) {
    }

    public void onChannelCreate(Context context, Bundle bundle) {
    }

    public void onChannelStart(Context context) {
    }

    public void onChannelRestart(Context context) {
    }

    public void onChannelResume(Context context) {
    }

    public void onChannelPause(Context context) {
    }

    public void onChannelStop(Context context) {
    }

    public void onChannelDestroy(Context context) {
    }

    public void onChannelNewIntent(Context context, Intent intent) {
    }

    public void onChannelSaveInstanceState(Context context, Bundle bundle) {
    }

    public void onChannelConfigurationChanged(Context context, Configuration newConfig) {
    }

    public void onChannelActivityResult(Context context, int requestCode, int resultCode, Intent data) {
    }

    public void onChannelRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void channeEnterGame(Activity context, RoleInfo roleInfo) {
    }

    public void channeCreateNewRole(Activity context, RoleInfo roleInfo) {
    }

    public void channeRoleLevelUp(Activity context, RoleInfo roleInfo) {
    }

    public void initChannel(Context context, IInitListener iInitListener) {
    }

    public void loginChannel(Context context) {
    }

    public void logoutChannel(Context context, ILogoutListener logoutListener) {
    }

    public void payChannel(Context context, OrderBean orderBean) {
    }

    public void exitChannelGame() {
    }

    protected void xhLogin(CallBack<LoginBean> callBack, HashMap<String, Object> params) {
        lastLoginParams = params;
        Object partnerData = params == null ? null : params.get("partner_data");
        LogUtil.openLog("xhLogin partner_data=" + partnerData);
        if (callBack == null) {
            return;
        }
        if (partnerData == null) {
            callBack.onError("partner_data missing");
        } else {
            callBack.onSuccess(new LoginBean(String.valueOf(partnerData)));
        }
    }

    public HashMap<String, Object> getLastLoginParams() {
        return lastLoginParams;
    }
}
