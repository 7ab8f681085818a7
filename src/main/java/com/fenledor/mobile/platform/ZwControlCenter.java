/*
 * Holds the SDK's account, setup and payment entry points in one lazily created singleton. The
 * singleton keeps the last payment parameters, the last reported role data and the last order.
 * initAppInfo and setScreenOrientation only copy values into static ZwBaseInfo fields. sdkPay
 * checks the price, stores the parameters and shows a loading dialog while it requests an order;
 * on a 200 reply it stores the order, writes the order id back into the parameters and opens the
 * web pay screen. sdkLogout clears the token fields, removes the float menu, turns off auto login
 * and stops the handler-thread work.
 */
package com.fenledor.mobile.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.util.Log;

import com.fenledor.game.sdk.ZwPayParams;
import com.fenledor.game.sdk.ZwSDK;
import com.fenledor.game.sdk.ZwUserExtraData;
import com.fenledor.mobile.activity.ZwWebPayActivity;
import com.fenledor.mobile.activity.login.ZwSelectLoginActivity;
import com.fenledor.mobile.base.ZwAppInfo;
import com.fenledor.mobile.base.ZwBaseInfo;
import com.fenledor.mobile.dialog.ZwLoadingDialog;
import com.fenledor.mobile.net.ZwHttpCallback;
import com.fenledor.mobile.net.api.LoginImplAPI;
import com.fenledor.mobile.net.api.PayImplApi;
import com.fenledor.mobile.net.entity.BaseResponse;
import com.fenledor.mobile.net.entity.ZwOrder;
import com.fenledor.mobile.net.entity.ZwOrderBean;
import com.fenledor.mobile.net.utils.ToastUtil;
import com.fenledor.mobile.utils.HandlerThreadUtils;
import com.fenledor.mobile.utils.ZwUtils;

public class ZwControlCenter {

    /**
     * Created on the first getInstance call and then reused, so the three fields below outlive any
     * single activity.
     */
    private static ZwControlCenter instance = null;
    /**
     * Set by sdkPay only after its price check, and by sdkAuthPay with no check; sdkPay later
     * writes the order id into this same object.
     */
    private ZwPayParams payParams;
    private ZwUserExtraData extraData;
    /**
     * Null until a getOrder reply with code 200 arrives; a later failed order request does not
     * clear it.
     */
    private ZwOrder order;

    public static ZwControlCenter getInstance(){
        if(instance == null) instance = new ZwControlCenter();
        return instance;
    }

    public ZwOrder getOrder(){
        return order;
    }

    public ZwPayParams getPayParams() {
        return payParams;
    }

    public ZwUserExtraData getUserExtraData(){
        return extraData;
    }

    /**
     * 此方法为注销账号
     * @param activity
     */
    public void sdkLogout(Activity activity) {

        // Token fields are cleared first, so the game sees an empty user by the time result code 8
        // is delivered.
        setUserInfoNull();
        ZwLoginControl.getInstance().stopFloatView();
        // With this flag false, the next ZwLoginControl.login opens the chooser with loginType
        // "command" instead of "auto".
        ZwUtils.setSharePreferences(activity,"fenledor_auto_login",false);
        ZwSDK.getInstance().onResult(8, "logout success");

        // 登出停止服务
        HandlerThreadUtils.getInstance().removeCallbacks();


    }

    /**
     * 此方法为退出游戏 （此方法端游游戏可调用，手游游戏无需调用）
     * @param activity
     */
    public void sdkExit(Activity activity) {
        ZwSDK.getInstance().onResult(36, "exit success");
    }

    /**
     * 初始化
     *
     * @param info
     */
    public void initAppInfo(ZwAppInfo info) {
        ZwBaseInfo.gContext = info.getCtx();

        ZwBaseInfo.gGame_id = info.getGame_id();

        ZwBaseInfo.gGame_pkg = info.getGame_pkg();

        ZwBaseInfo.gPartner_id = info.getPartner_id();

        ZwBaseInfo.gAd_mark = info.getAd_mark();
    }

    /**
     * 设置游戏横竖屏
     * @param orientation  0，竖屏     1，横屏     3，传感器横屏     其他，跟随传感器
     */
    public void setScreenOrientation(int orientation) {
        // Starts as SENSOR, so any value that matches none of the three ZwPlatform constants keeps
        // sensor-driven rotation.
        int realOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
        switch (orientation) {
            case ZwPlatform.SCREEN_ORIENTATION_PORTRAIT:
                realOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                break;
            case ZwPlatform.SCREEN_ORIENTATION_LANDSCAPE:
                realOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                break;
            case ZwPlatform.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
                realOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                break;
        }
        // Only stored here; nothing in this method applies it to an activity.
        ZwBaseInfo.screenOrientation = realOrientation;
    }

    /**
     * 上报区服信息
     * @param extraData
     */
    public void submitExtraData(final ZwUserExtraData extraData) {
        // Stored before the upload, so getUserExtraData returns the new data even when the request
        // fails.
        this.extraData = extraData;
        // Code 42 goes out at once, before the server replies, and does not depend on the upload
        // result.
        ZwSDK.getInstance().onResult(42, "sdk submitExtraData");
        LoginImplAPI.submitExtraData(extraData, new ZwHttpCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse baseResponse) {
                if (baseResponse != null) {
                    Log.d("fenledor", "code: " + baseResponse.getCode());
                } else {
                    Log.d("fenledor", "服务器返回失败: ");
                }
            }

            @Override
            public void onFailed(String msg) {
            }
        });
    }

    /**
     * 此方法为拉起支付界面的方法
     *
     * @param activity
     * @param payParams
     */
    public void sdkPay(final Activity activity, final ZwPayParams payParams) {
        // Only a price of exactly 0 is rejected; it returns with a toast before any field, dialog
        // or request is touched.
        if (payParams.getPrice() == 0){
            ToastUtil.showShort(activity,"参数有误，请检查参数！");
            return;
        }

        this.payParams = payParams;

        // Both callbacks below close this dialog, so every reply path dismisses it.
        ZwLoadingDialog.showDialogForLoading(activity);
        PayImplApi.getOrder(activity, payParams, new ZwHttpCallback<ZwOrderBean>() {
            @Override
            public void onSuccess(ZwOrderBean data) {
                ZwLoadingDialog.cancelDialogForLoading();

                // Code 200 stores the order, code 400 sends the user to ID-card verification, and
                // any other code only reports 11 with the server message.
                if (data.getCode() == 200) {
                    order = data.data;
                    // Writes the order id into the same ZwPayParams held in the field, so
                    // getPayParams returns it with the id already set.
                    payParams.setOrderID(data.data.getOrderid());

                    ZwSDK.getInstance().onResult(41, "get order success");

                    // Called only after order and the order id are set, because the launched pay
                    // screen gets no extras.
                    doPay(activity);

                } else if (data.getCode() == 400){

                    ToastUtil.showLong(activity,data.getMessage());
                    Intent intent = new Intent(activity,ZwSelectLoginActivity.class);
                    intent.putExtra("loginType","card");
                    activity.startActivity(intent);
                    // Both the 400 branch and the generic failure report code 11; only 400 also
                    // opens the verification screen.
                    ZwSDK.getInstance().onResult(11, "get oder fail");

                } else {
                    ZwSDK.getInstance().onResult(11, "get oder fail");
                    ToastUtil.showLong(activity,data.getMessage());
                }
            }

            @Override
            public void onFailed(String msg) {
                // A transport failure only shows a toast and sends no result code to the game.
                ZwLoadingDialog.cancelDialogForLoading();
                ToastUtil.showShort(activity,msg);
            }
        });
    }

    /**
     * 此方法为验证支付界面的方法
     * @param activity
     * @param payParams
     */

    public void sdkAuthPay(final Activity activity, final ZwPayParams payParams) {
        this.payParams = payParams;

        ZwLoadingDialog.showDialogForLoading(activity);
        PayImplApi.getAuthOrder(activity, payParams, new ZwHttpCallback<String>() {
            @Override
            public void onSuccess(String data) {
                ZwLoadingDialog.cancelDialogForLoading();
            }

            @Override
            public void onFailed(String msg) {
                ZwLoadingDialog.cancelDialogForLoading();
            }
        });
    }

    /**
     * 内部方法
     */

    public void doPay(Activity activity) {
        // The intent carries no extras, so the order and parameters reach the pay screen only
        // through this singleton's getters.
        Intent intent = new Intent(activity, ZwWebPayActivity.class);
        activity.startActivity(intent);
    }


    /**
     * 此方法为查询实名认证信息界面的方法
     * @param activity
     */
    public void queryAntiAddiction(final Activity activity){
    }

    /**
     * 查询登录用户是否已经激活
     * @param context
     * @return
     */
    public boolean isActive(Context context) {
        // Returns the boolean stored under the "fenledor_activate" key.
        return ZwUtils.getStringKeyForBoolValue(context, "fenledor_activate");
    }

    private void setUserInfoNull() {
        // Reset happens only when a token object exists; otherwise setUserNull is not called
        // either.
        if (ZwSDK.getInstance().getZWToken() != null) {
            ZwSDK.getInstance().getZWToken().setExtension(null);
            ZwSDK.getInstance().getZWToken().setSdkUserID(null);
            ZwSDK.getInstance().getZWToken().setSdkUsername(null);
            ZwSDK.getInstance().getZWToken().setToken(null);
            ZwSDK.getInstance().getZWToken().setSuc(false);
            ZwSDK.getInstance().getZWToken().setUserID(0L);
            ZwSDK.getInstance().getZWToken().setUsername(null);
            ZwSDK.getInstance().setUserNull();
        }
    }
}
