/*
 * Shows the outcome of an account deletion request as a toast. Only a reply with code 200 goes on
 * to log the user out through the SDK instance passed in.
 */
package com.fenledor.mobile.platform;

import android.app.Activity;

import com.fenledor.mobile.net.ZwHttpCallback;
import com.fenledor.mobile.net.entity.CommonBean;
import com.fenledor.mobile.net.utils.ToastUtil;

class DeleteAccountCallback implements ZwHttpCallback<CommonBean> {
    @Override
    public void onSuccess(CommonBean data) {
        if(data.getCode() == 200){
            ToastUtil.showShort(activity, "删除成功");
            // Logout runs only after code 200, so a failed deletion leaves the session in place.
            zwConnectSDK.logout(activity);
        }else {
            ToastUtil.showShort(activity, "删除账号失败：code=" + data.getCode() + "  , msg=" + data.getMsg());
        }
    }

    @Override
    public void onFailed(String msg) {
        ToastUtil.showShort(activity, "删除账号失败" + msg);
    }

    private Activity activity;
    
    public DeleteAccountCallback(ZwConnectSDK zwConnectSDK,Activity activity) {
        this.zwConnectSDK = zwConnectSDK;
        this.activity = activity;
    }

    final ZwConnectSDK zwConnectSDK;
}
