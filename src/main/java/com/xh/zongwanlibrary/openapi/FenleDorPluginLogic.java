/*
 * Adapts the ZwPlatform channel SDK to the BasePluginLogic contract: Activity lifecycle callbacks
 * are forwarded to ZwPlatform, role events become ZwUserExtraData submissions, and login, logout,
 * payment and exit requests are passed to the SDK. initChannel registers a ZwInitListener whose
 * callbacks route SDK results back to the listeners SDKManager holds at callback time. A
 * successful channel login is exchanged through doLogin and xhLogin. Create, start and resume
 * record the current Activity in mActivity, which the permission callback, the exit dialog and
 * exitChannelGame use later.
 */
package com.xh.zongwanlibrary.openapi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.xh.channel.SDKManager;
import com.xh.channel.bean.LoginBean;
import com.xh.channel.bean.OrderBean;
import com.xh.channel.interfaces.CallBack;
import com.xh.channel.openapi.BasePluginLogic;
import com.xh.libcommon.SDKConfig;
import com.xh.libcommon.listener.IInitListener;
import com.xh.libcommon.listener.ILoginListener;
import com.xh.libcommon.listener.ILogoutListener;
import com.xh.libcommon.listener.IPayListener;
import com.xh.libcommon.model.RoleInfo;
import com.xh.libcommon.tools.LogUtil;
import com.fenledor.game.sdk.ZwPayParams;
import com.fenledor.game.sdk.ZwUserExtraData;
import com.fenledor.game.sdk.verify.ZwToken;
import com.fenledor.mobile.platform.ZwInitListener;
import com.fenledor.mobile.platform.ZwPlatform;

import java.util.HashMap;

/**
 * Hooks that receive a plain Context cast it to Activity before calling ZwPlatform, so callers
 * must pass an Activity there or a ClassCastException follows.
 */
public class FenleDorPluginLogic extends BasePluginLogic {
    private String TAG = "FenleDorPluginLogic";

    /**
     * The last Activity passed to onChannelCreate, onChannelStart or onChannelResume. It stays
     * null until one of them gets a non-null context, and while it is null exitChannelGame does
     * nothing.
     */
    private Activity mActivity;

    @Override
    public void onChannelApplicationCreate(Application context) {
        // Only shared SDKConfig flags change here. ZwPlatform itself is first called in
        // onChannelCreate.
        SDKConfig.getInstance().setShowProtocol(false);
        SDKConfig.getInstance().setOaidEenable(false);
        LogUtil.openLog(TAG+" onChannelApplicationCreate ");
    }

    @Override
    public void onChannelCreate(Context context, Bundle bundle) {
        LogUtil.openLog(TAG+" onChannelCreate ");
        // A null context returns before mActivity is replaced, so the Activity stored earlier is
        // kept.
        if(context==null){
            return;
        }
        mActivity = (Activity) context;
        ZwPlatform.getInstance().onLauncherCreate(mActivity);
    }

    @Override
    public void onChannelStart(Context context) {
        LogUtil.openLog(TAG+" onChannelStart ");
        if(context==null){
            return;
        }
        mActivity = (Activity) context;
        ZwPlatform.getInstance().onStart((Activity) context);
    }

    @Override
    public void onChannelRestart(Context context) {
        LogUtil.openLog(TAG+" onChannelRestart ");
        // Unlike create, start and resume, this hook neither checks for null nor updates
        // mActivity. The context goes straight to ZwPlatform.
        ZwPlatform.getInstance().onRestart((Activity) context);
    }

    @Override
    public void onChannelResume(Context context) {
        LogUtil.openLog(TAG+" onChannelResume ");
        if(context==null){
            return;
        }
        mActivity = (Activity) context;
        ZwPlatform.getInstance().onLauncherResume(mActivity);
    }

    @Override
    public void onChannelPause(Context context) {
        LogUtil.openLog(TAG+" onChannelPause ");
        ZwPlatform.getInstance().onPause((Activity) context);
    }

    @Override
    public void onChannelStop(Context context) {
        LogUtil.openLog(TAG+" onChannelStop ");
        ZwPlatform.getInstance().onStop((Activity) context);
    }

    @Override
    public void onChannelDestroy(Context context) {
        LogUtil.openLog(TAG+" onChannelDestroy ");
        ZwPlatform.getInstance().onDestroy((Activity) context);
    }

    @Override
    public void onChannelNewIntent(Context context, Intent intent) {
        LogUtil.openLog(TAG+" onChannelNewIntent ");
        // Only the Intent is forwarded. The context argument is not used.
        ZwPlatform.getInstance().onLauncherNewIntent(intent);
    }

    @Override
    public void onChannelSaveInstanceState(Context context, Bundle bundle) {
        // Only logged. Nothing is passed to ZwPlatform.
        LogUtil.openLog(TAG+" onChannelSaveInstanceState ");
    }

    @Override
    public void onChannelConfigurationChanged(Context context, Configuration newConfig) {
        LogUtil.openLog(TAG+" onChannelConfigurationChanged ");
        ZwPlatform.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onChannelActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        LogUtil.openLog(TAG+" onChannelActivityResult ");
        ZwPlatform.getInstance().onActivityResult(requestCode,resultCode,data);
    }

    @Override
    public void onChannelRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LogUtil.openLog(TAG+" onChannelRequestPermissionsResult ");
        // The permission callback carries no context, so the stored mActivity is passed. It is
        // null if no create, start or resume call has supplied one.
        ZwPlatform.getInstance().onRequestPermissionResult(mActivity,requestCode,permissions,grantResults);
    }

    @Override
    public void channeEnterGame(Activity context, RoleInfo roleInfo) {
        LogUtil.openLog(TAG+" channeEnterGame ");
        // The null check can never be true, because getRoleInfo always returns a new object.
        ZwUserExtraData extraData = getRoleInfo(roleInfo, "entergame");
        if(extraData==null){
            LogUtil.openLog(TAG+" extraData is null!! ");
            return;
        }
        // submitExtraData is the shared path for all three role events. Only the data type tag
        // differs.
        ZwPlatform.getInstance().submitExtraData(extraData);
    }

    @Override
    public void channeCreateNewRole(Activity context, RoleInfo roleInfo) {
        LogUtil.openLog(TAG+" channeCreateNewRole ");
        ZwUserExtraData extraData = getRoleInfo(roleInfo, "createrole");
        if(extraData==null){
            LogUtil.openLog(TAG+" extraData is null!! ");
            return;
        }
        ZwPlatform.getInstance().submitExtraData(extraData);
    }

    @Override
    public void channeRoleLevelUp(Activity context, RoleInfo roleInfo) {
        LogUtil.openLog(TAG+" channeRoleLevelUp ");
        ZwUserExtraData extraData = getRoleInfo(roleInfo, "levelup");
        if(extraData==null){
            LogUtil.openLog(TAG+" extraData is null!! ");
            return;
        }
        ZwPlatform.getInstance().submitExtraData(extraData);
    }

    /**
     * Builds the platform's role record under the data type tag ("entergame", "createrole" or
     * "levelup"). roleInfo must not be null.
     */
    private static ZwUserExtraData getRoleInfo(RoleInfo roleInfo, String dataType) {
        ZwUserExtraData extraData = new ZwUserExtraData();

        extraData.setDataType(dataType);
        extraData.setServerID(roleInfo.server_id);
        extraData.setServerName(roleInfo.server_name);
        extraData.setRoleID(roleInfo.role_id);
        extraData.setRoleName(roleInfo.role_name);
        extraData.setRoleLevel(roleInfo.role_level);
        // Money and gender are always 0, and power, party and profession fields are always empty
        // strings. Only server, role, level, create time and VIP come from roleInfo.
        extraData.setMoneyNum(0);
        // An empty or null create time leaves the field unset. Otherwise the text must be a
        // decimal number, e.g. "12345" becomes 12345L. Non-numeric text throws
        // NumberFormatException out to the calling hook.
        if(!TextUtils.isEmpty(roleInfo.role_createtime)){
            extraData.setRoleCreateTime(Long.parseLong(roleInfo.role_createtime));
        }
        extraData.setVip(roleInfo.role_vip);
        extraData.setRoleGender(0);

        extraData.setPower("");
        extraData.setPartyID("");
        extraData.setPartyName("");
        extraData.setPartyMasterID("");
        extraData.setPartyMasterName("");
        extraData.setProfessionID("");
        extraData.setProfessionName("");
        return extraData;
    }

    @Override
    public void initChannel(final Context context, final IInitListener iInitListener) {
        // A null context returns without calling either listener method, so the caller never gets
        // an init result.
        if(context==null){
            return;
        }
        LogUtil.openLog(TAG+" initChannel ");//初始化SDK
        ZwPlatform.getInstance().zwSetScreenOrientation(ZwPlatform.SCREEN_ORIENTATION_AUTO);
        ZwPlatform.getInstance().init((Activity) context, new ZwInitListener() {
            @Override
            public void onInitResult(int code, String msg) {
                LogUtil.openLog(TAG + "code" + code + " msg: " + msg);
                // Codes other than 1 and 2 are only logged.
                switch (code) {
                    case 1://初始化成功
                        if(iInitListener!=null){
                            iInitListener.onInitSuccess();
                        }
                        break;
                    case 2://初始化失败
                        if(iInitListener!=null){
                            iInitListener.onInitFailed(msg);
                        }
                        break;
                }
            }

            @Override
            public void onLoginResult(int code, ZwToken zwToken) {
                // Only codes 4 and 5 are handled. A failure is reported to the login listener that
                // SDKManager holds when the callback fires, not to one captured at init.
                switch (code) {
                    case 4://登录成功 回调
                        LogUtil.openLog(TAG + " code: " + code + ",uid: " + zwToken.getUserID());
                        LogUtil.openLog(TAG + "code: " + code + ",name: " + zwToken.getUsername());
                        LogUtil.openLog(TAG + "code: " + code + ",token received");

                        // Only the SDK token leaves this callback. The user ID and name are logged
                        // but not passed on.
                        doLogin(zwToken.getSdkToken());
                        break;
                    case 5: //登录失败 回调
                        ILoginListener loginListener = SDKManager.getInstance().getLoginListener();
                        if(loginListener!=null){
                            loginListener.onLoginFailed("channel login fail!!");
                        }
                        break;
                }
            }

            @Override
            public void onLogout() {
                LogUtil.openLog(TAG+"onLogout");
                // The logout listener is looked up in SDKManager when the SDK reports logout. This
                // is the path by which logout success reaches the game.
                ILogoutListener logoutListener=SDKManager.getInstance().getLogoutListener();
                if (logoutListener!=null){
                  logoutListener.onLogoutSuccess();
                }
            }

            @Override
            public void onExitSDK(int code, String msg) {
                LogUtil.openLog(TAG+"onExitSDK");

                // The dialog is built on mActivity, the last Activity recorded by the lifecycle
                // hooks, rather than on the context given to initChannel.
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setTitle("温馨提示");
                builder.setMessage("真的要退出么？");
                builder.setCancelable(true);
                // The continue button does nothing beyond the dialog's default dismissal.
                builder.setPositiveButton("继续游戏", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
                builder.setNeutralButton("退出游戏", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Exit order: the SDK's exitGame, then finishing the Activity, then
                        // System.exit(0) ends the process.
                        ZwPlatform.getInstance().exitGame(mActivity);//退出
                        mActivity.finish();
                        System.exit(0);
                    }
                });
                builder.show();
            }

            @Override
            public void onPayResult(int code, String msg) {
                // Code 10 maps to onSuccess and 11 to onFailed, both with two empty strings. The
                // msg text goes only to the log, and other codes are ignored.
                IPayListener payListener=SDKManager.getInstance().getPayListener();
                switch (code) {
                    case 10:
                        LogUtil.openLog(TAG+"pay success"+msg);
                        if (payListener!=null){
                           payListener.onSuccess("","");
                        }
                        break;
                    case 11:
                        LogUtil.openLog(TAG+"pay fail"+msg);
                        if (payListener!=null){
                            payListener.onFailed("","");
                        }
                        break;
                }
            }
        });
    }

    /**
     * 渠道登录成功后，把SDK的token作为partner_data交给xhLogin
     */
    private void doLogin(String token){
        // For a token "abc" the map holds partner_data = {"token":"abc"} as a JSON string, and
        // that map is passed to xhLogin.
        JSONObject json=new JSONObject();
        json.put("token",token);

        HashMap<String, Object> param = new HashMap<>();
        param.put("partner_data", json.toJSONString());
        LogUtil.openLog(TAG + " doLogin");
        // Both callbacks only write a log line. This method reports nothing to ILoginListener
        // itself.
        xhLogin(new CallBack<LoginBean>() {
            @Override
            public void onSuccess(LoginBean response) {
                LogUtil.openLog(TAG+"  ");
            }

            @Override
            public void onError(String msg) {
                LogUtil.openLog(TAG+"  ");
            }
        }, param);
    }

    @Override
    public void loginChannel(final Context context) {
        LogUtil.openLog(TAG+" loginChannel ");
        if(context==null){
            return;
        }
        // The SDK login is posted to the handler from SDKManager.getMainHandler(), so loginChannel
        // returns before ZwPlatform.login runs.
        SDKManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                ZwPlatform.getInstance().login((Activity) context);
            }
        });
    }

    @Override
    public void logoutChannel(Context context,ILogoutListener logoutListener) {
        LogUtil.openLog(TAG+" logoutChannel ");
        if(context==null){
            return;
        }
        // The logoutListener argument is not called here. Logout success is reported from the
        // onLogout callback registered in initChannel.
        ZwPlatform.getInstance().logout((Activity) context);
    }

    @Override
    public void payChannel(final Context context, final OrderBean orderBean) {
        LogUtil.openLog(TAG+" payChannel ");
        // The order is checked later, inside doPay when the posted task runs, not before posting.
        SDKManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                doPay((Activity) context,orderBean);
            }
        });

    }

    private static String orderId;

    private static void doPay(Activity context, OrderBean orderBean) {
        // A missing order, data or partner_data returns silently, so no payment starts and no pay
        // listener is called.
        if(orderBean==null){
            return;
        }
        if(orderBean.data==null){
            return;
        }
        if(orderBean.data.partner_data==null){
            return;
        }

        OrderBean.DataBean.PartnerDataBean partner_data = orderBean.data.partner_data;
        ZwPayParams data = new ZwPayParams();
        // price and roleLevel arrive as strings: "6.00" becomes 6.0f and "35" becomes 35. Text
        // that does not parse throws NumberFormatException, and a null price throws
        // NullPointerException from Float.parseFloat.
        data.setPrice(Float.parseFloat(partner_data.price));//总金额
        data.setRoleId(partner_data.role_id);//角色id
        data.setRoleName(partner_data.role_name);//角色名称
        data.setRoleLevel(Integer.parseInt(partner_data.roleLevel));//角色等级
        data.setServerId(partner_data.server_id);//服务器id
        data.setServerName(partner_data.servername);//服务器名称
        data.setProductId(partner_data.product_id);//商品id
        data.setProductName(partner_data.product_name);//商品名称
        data.setProductDesc(partner_data.product_desc);//商品描述
        data.setOrderID(partner_data.orderId);//游戏的订单号
        data.setExtension(partner_data.extension);//扩展参数
        orderId = partner_data.orderId; //缓存订单号

        // doPay returns nothing. The payment outcome can reach the game only through onPayResult.
        ZwPlatform.getInstance().pay(context, data);
    }

    @Override
    public void exitChannelGame() {
        LogUtil.openLog(TAG+" exitChannelGame ");
        // With no stored Activity the request is dropped. Otherwise exitSDK gets the Activity last
        // recorded by the lifecycle hooks.
        if (mActivity == null) {
            return;
        }
        ZwPlatform.getInstance().exitSDK(mActivity);
    }
}
