/*
 * Sends game-facing calls (init, login, logout, account deletion, anti-addiction query, extra-data
 * submission, exit and pay) either to the platform's control center or to the channel user plugin,
 * chosen by isFenledor(). There are two init paths. initSDK first settles a device id, which on
 * Android 10 and later comes through the MIIT helper and is cached under a per-game preferences
 * key, and then calls init; init posts the install flag to the init API and answers through
 * ZwSDKInitListener. cpInitSDK instead fills ZwAppInfo from manifest metadata and wires
 * sdkListener into ZwSDK, so channel results reach the game's ZwInitListener. The activity,
 * listener, install flag and status are held on the singleton and shared across these calls, so
 * cpInitSDK must run before sdkListener fires.
 */
package com.fenledor.mobile.platform;

import android.app.Activity;
import android.content.Context;
import android.media.MediaDrm;
import android.media.UnsupportedSchemeException;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.bun.miitmdid.core.ErrorCode;
import com.fenledor.game.sdk.ZwPayParams;
import com.fenledor.game.sdk.ZwSDK;
import com.fenledor.game.sdk.ZwSDKListener;
import com.fenledor.game.sdk.ZwSDKTools;
import com.fenledor.game.sdk.ZwUserExtraData;
import com.fenledor.game.sdk.plugin.FenledorUser;
import com.fenledor.game.sdk.verify.ZwToken;
import com.fenledor.mobile.base.ZwAppInfo;
import com.fenledor.mobile.base.ZwBaseInfo;
import com.fenledor.mobile.dialog.ZwLoadingDialog;
import com.fenledor.mobile.dialog.ZwNewVersionDialog;
import com.fenledor.mobile.net.ZwHttpCallback;
import com.fenledor.mobile.net.api.InitAPI;
import com.fenledor.mobile.net.api.LoginImplAPI;
import com.fenledor.mobile.net.entity.InitBean;
import com.fenledor.mobile.net.utils.ToastUtil;
import com.fenledor.mobile.toutiao.ToutiaoSDK;
import com.fenledor.mobile.utils.DeviceUtil;
import com.fenledor.mobile.utils.MiitHelper210;
import com.fenledor.mobile.utils.UUIDAppIdsUpdater;
import com.fenledor.mobile.utils.ZwUtils;
import com.fenledor.mobile.utils.Zwsp;

import java.nio.ByteBuffer;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton that routes every game call either to the platform's own flow or to a
 * channel SDK, depending on isFenledor().
 */
public class ZwConnectSDK{
    /**
     * Created on the first getInstance call and kept for the life of the process; later calls
     * return the same object.
     */
    private static ZwConnectSDK mInstance;
    /**
     * Game callback stored by cpInitSDK; sdkListener forwards channel results to it.
     */
    private ZwInitListener listener;
    /**
     * Assigned only in cpInitSDK, so getActivity returns null until that has run.
     */
    private Activity activity;

    public static ZwConnectSDK getInstance() {
        if (mInstance == null) {
            mInstance = new ZwConnectSDK();
        }
        return mInstance;
    }
    
    public Activity getActivity(){
        return activity;
    }

    /**
     * The listener is passed through setAppInfo to init, so any initSuccess or initFailed call
     * comes only after the device id lookup (on Android 10+) and the init request have both
     * answered.
     */
    public void initSDK(Activity activity, final ZwSDKInitListener listener) {
        Log.e("fenledor", "fenledor initSDK");
        setAppInfo(activity,listener);
    }

    public void cpInitSDK(Activity activity,ZwInitListener listener){
        Log.e("fenledor", "研发 initSDK");
        this.activity = activity;
        // An empty zw_game_pkg metadata value falls back to the sub-channel reported by ZwSDK.
        String game_pkg = ZwUtils.getStringFromMetaData(activity,"zw_game_pkg");
        ZwAppInfo appInfo = new ZwAppInfo();
        appInfo.setCtx(activity);
        appInfo.setGame_id(ZwSDKTools.getMetaData(activity,"zw_game_id"));

        if(TextUtils.isEmpty(game_pkg)){
            appInfo.setGame_pkg(ZwSDK.getInstance().getSubChannel());
        }else {
            appInfo.setGame_pkg(game_pkg);
        }

        appInfo.setPartner_id(ZwSDKTools.getMetaData(activity,"zw_partner_id"));
        appInfo.setAd_mark(ZwSDK.getInstance().getMarkID(activity));

        // App info reaches the control center before the listener check, so it is stored even when
        // the call returns early for a null listener.
        ZwControlCenter.getInstance().initAppInfo(appInfo);

        // Without a listener, the ZwSDK listener, init and onCreate steps are skipped, because
        // sdkListener dereferences this field.
        if(listener == null){
            Log.d("fenledor", "ZwInitListener must be not null.");
            return;
        }
        this.listener = listener;
        // Set before init and onCreate so that any result they report goes through sdkListener.
        ZwSDK.getInstance().setSDKListener(sdkListener);
        ZwSDK.getInstance().init(activity);
        ZwSDK.getInstance().onCreate();
    }

    public void loginSDK(Activity activity) {
        // Records this activity in ZwSDK before either login path runs.
        ZwSDK.getInstance().setContext(activity);
        if (!isFenledor()) {
            // The channel path re-runs init, including its init request, before the user plugin
            // logs in; see switchLogin.
            switchLogin(activity);
        } else {
            ZwLoginControl.getInstance().sdkLogin(activity);
        }
    }

    /**
     * Also called by DeleteAccountCallback after a successful deletion.
     */
    public void logout(final Activity activity) {
        ZwSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (!isFenledor()) {
                    FenledorUser.getInstance().logout();
                } else {
                    ZwControlCenter.getInstance().sdkLogout(activity);
                }
            }
        });
    }

    /**
     * 删除当前登录的账号，成功后登出
     */
    public void deleteAccount(Activity activity) {
        // Reads the user id from the global ZwBaseInfo.gUser, so a user must already be logged in;
        // the callback toasts the result and logs out on code 200.
        LoginImplAPI.deleteAccount(ZwBaseInfo.gUser.getUser_id(), new DeleteAccountCallback(this, activity));
    }

    public void queryAntiAddiction(final Activity activity){
        ZwSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if(!isFenledor()){
                    FenledorUser.getInstance().queryProducts();
                }else{
                    ZwControlCenter.getInstance().queryAntiAddiction(activity);
                }
            }
        });
    }

    public void submitExtraData(final ZwUserExtraData data) {
        ZwSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (!isFenledor()) {
                    FenledorUser.getInstance().submitExtraData(data);
                } else {
                    ZwControlCenter.getInstance().submitExtraData(data);
                }
            }
        });
    }

    public void exitSDK(final Activity activity) {
        Log.e("fenledor", "研发 exit");
        ZwSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (!isFenledor()) {
                    Log.e("fenledor", "渠道 exit");
                    FenledorUser.getInstance().exit();
                } else {
                    ZwControlCenter.getInstance().sdkExit(activity);
                }
            }
        });
    }

    public void pay(final Activity activity, final ZwPayParams params) {
        ZwSDK.getInstance().setContext(activity);
        ZwSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Channel builds pay through sdkAuthPay and platform builds through sdkPay; both
                // run on the main thread after the context is recorded.
                if(!isFenledor()){
                    ZwControlCenter.getInstance().sdkAuthPay(activity, params);
                }else{
                    ZwControlCenter.getInstance().sdkPay(activity, params);
                }
            }
        });
    }

    /**
     * On Android 10 (Q) and later, shows a loading dialog and waits for the MIIT helper's callback
     * before calling init; earlier versions call init at once. Both callbacks end in init, and
     * initGame cancels the dialog.
     */
    private void setAppInfo(final Activity activity,final ZwSDKInitListener listener){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            ZwLoadingDialog.showDialogForLoading(activity);
            MiitHelper210 miitHelper210 = new MiitHelper210(new UUIDAppIdsUpdater() {
                @Override
                public void OnIdsAvalid(String oaid) {
                    Log.e("fenledor",  "oaid: " + oaid);
                    if(!TextUtils.isEmpty(oaid)){
                        // The key joins the game package with a fixed suffix, so each game keeps
                        // its own id; the code treats "_default_" as nothing cached yet.
                        String temp_oaid = Zwsp.GetString(activity, ZwBaseInfo.gGame_pkg + "fenledor_device_id_cache","oaid");
                        if(temp_oaid.equals("_default_")){
                            // The first literal gets its id from DeviceUtil.getMediaDrmID, the
                            // second from setZwUUID, and any other value is cached as it is.
                            if(oaid.equals("00000000-0000-0000-0000-000000000000")){//oaid为00000000-0000-0000-0000-000000000000
                                Log.e("fenledor","HUAWEI要生成UUID");
                                String uuid = DeviceUtil.getMediaDrmID();
                                // A null id leaves the cache at its default, so the next start
                                // enters this branch again.
                                if(uuid != null){
                                    if(Zwsp.AddString(activity, ZwBaseInfo.gGame_pkg + "fenledor_device_id_cache", "oaid", uuid)){
                                        Log.e("fenledor","缓存生成的UUID 成功");
                                    }else{
                                        InitAPI.crashCacheUUIDLog(activity, "uuid Cache failed：", new LogResultCallback());
                                    }
                                }
                            }else if(oaid.equals("00000000000000000000000000000000")){
                                Log.e("fenledor","MEiZU要生成UUID");
                                setZwUUID(activity);
                            } else{
                                if(Zwsp.AddString(activity, ZwBaseInfo.gGame_pkg + "fenledor_device_id_cache", "oaid", oaid)){
                                    Log.e("fenledor","缓存OAID 成功");
                                }else{
                                    InitAPI.crashCacheOAIDLog(activity, "oaid Cache failed：", new LogResultCallback());
                                }
                            }
                        }else{
                            // An id that is already cached is kept; the OAID just read is not
                            // written over it.
                            Log.e("fenledor","缓存oaid/uuid："+Zwsp.GetString(activity, ZwBaseInfo.gGame_pkg + "fenledor_device_id_cache","oaid"));
                        }
                    }else{
                        // An empty OAID falls back to the DRM-derived id and is also reported to
                        // the server.
                        setZwUUID(activity);
                        InitAPI.crashNotGetOAIDLog(activity, "oaid can't get：" + oaid, new LogResultCallback());
                    }
                    init(activity,listener);
                }

                @Override
                public void onFailed(int errorCode, String msg) {
                    Log.e("fenledor", "errorCode: "+errorCode + " msg："+msg);
                    // A certificate error is the one failure that skips the id fallback. It is
                    // still reported.
                    if (errorCode != ErrorCode.INIT_ERROR_CERT_ERROR) {
                        setZwUUID(activity);
                    }
                    InitAPI.crashOAIDLog(activity, "oaid get failed：" + errorCode, new LogResultCallback());
                    init(activity,listener);
                }
            });
            // Starts the asynchronous lookup; init follows from whichever callback fires.
            miitHelper210.getDeviceIds(activity);
        }else {
            init(activity,listener);
        }
    }

    /**
     * Reads the DRM device unique id and turns its first 16 bytes into a UUID string, then stores
     * it under the same key as the OAID. It writes without checking the cache first, unlike the
     * OAID branch.
     */
    private void setZwUUID(Activity activity){
        // Widevine DRM scheme UUID
        UUID wideVineUuid = new UUID(-0x121074568629b532L, -0x5c37d8232ae2de13L);
        try {
            MediaDrm wvDrm = new MediaDrm(wideVineUuid);
            byte[] wideVineId = wvDrm.getPropertyByteArray("deviceUniqueId");
            // Released as soon as the property is read. If the constructor throws
            // UnsupportedSchemeException, only a stack trace is printed and the cache is left
            // unchanged.
            wvDrm.release();
            ByteBuffer buffer = ByteBuffer.wrap(wideVineId);
            // ByteBuffer reads big-endian, so bytes 0 to 7 become the high long and bytes 8 to 15
            // the low long.
            long firstLong = buffer.getLong();
            long secondLong = buffer.getLong();
            // The result is "zw" plus the 36-character hyphenated UUID form, 38 characters in all.
            String uuid = "zw" + new UUID(firstLong,secondLong);
            Log.e("fenledor","uuid："+uuid);
            if(Zwsp.AddString(activity, ZwBaseInfo.gGame_pkg + "fenledor_device_id_cache", "oaid", uuid)){
                Log.e("fenledor","缓存生成的UUID 成功");
            }else{
                InitAPI.crashCacheUUIDLog(activity, "uuid Cache failed：", new LogResultCallback());
            }
        } catch (UnsupportedSchemeException e) {
            e.printStackTrace();
        }
    }


    /**
     * An empty partner id is first set to "162" in the global, so calling this also changes shared
     * state. Only "168" and "162" count as platform builds; for example, an empty id becomes "162"
     * and returns true, while "170" returns false.
     */
    public boolean isFenledor() {
        if(TextUtils.isEmpty(ZwBaseInfo.gPartner_id)){
            ZwBaseInfo.gPartner_id = "162";
        }
        return ZwBaseInfo.gPartner_id.equals("168") || ZwBaseInfo.gPartner_id.equals("162");
    }

    /**
     * install is set to 1 only when the control center reports the activity as not activated.
     * Nothing here sets it back to 0, so once set it stays 1 for this instance.
     */
    public void init(final Activity activity, final ZwSDKInitListener listener) {
        if (!ZwControlCenter.getInstance().isActive(activity)) {
            install = 1;
        }

        initGame(activity, listener);
        // The Toutiao SDK starts only on Android 6 (M) and later, right after the init request has
        // been sent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ToutiaoSDK.getInstance().initSDK(activity);
        }
    }

    /**
     * 0 for an activated install and 1 for a first activation; it is sent with the init request
     * and checked again in its reply.
     */
    private int install;
    private void initGame(final Activity activity, final ZwSDKInitListener listener) {
        // Both outcomes cancel the loading dialog shown by setAppInfo.
        InitAPI.initSDK(activity, install, new ZwHttpCallback<InitBean>() {
            @Override
            public void onSuccess(InitBean data) {
                ZwLoadingDialog.cancelDialogForLoading();
                if (data.getCode() == 200) {
                    // A first activation skips the forced-update check and saves fenledor_activate
                    // as true before reporting success.
                    if (install == 1) {
                        ZwSDK.getInstance().setInitData(data);
                        ZwUtils.setSharePreferences(activity, "fenledor_activate", true);
                        listener.initSuccess();
                    } else {
                        Log.e("fenledor", "版本号: " + ZwUtils.getVersionCode(activity));
                        // A nonzero force_update_version above the installed version code shows
                        // the update dialog and calls neither listener method. For example, 12
                        // against an installed 10 shows the dialog, while 0 or 10 goes on to
                        // initSuccess.
                        if (data.getData().getForce_update_version() != 0 &&
                                data.getData().getForce_update_version() > ZwUtils.getVersionCode(activity)) {//对比版本号，有新版本提示更新后在登录
                            ZwNewVersionDialog.showDialog(activity, data.getData().getForce_update_url());
                        } else {//没有新版本，直接登录
                            ZwSDK.getInstance().setInitData(data);
                            listener.initSuccess();
                        }
                    }
                } else {
                    // Any code other than 200, like a transport failure, toasts and reports
                    // initFailed.
                    ToastUtil.showShort(activity, "内部初始化失败！");
                    listener.initFailed();
                }
            }

            @Override
            public void onFailed(String msg) {
                ZwLoadingDialog.cancelDialogForLoading();
                ToastUtil.showShort(activity, "内部初始化失败！");
                listener.initFailed();
            }
        });
    }

    public int getTargetSdkVersion(Context context) {
        return ZwUtils.getTargetSdkVersion(context);
    }

    /**
     * Re-runs init with a listener that, on success, initializes the channel user plugin and logs
     * in. A failed init adds nothing beyond the toast from initGame.
     */
    private void switchLogin(final Activity activity){
        init(activity, new ZwSDKInitListener() {
            @Override
            public void initSuccess() {
                FenledorUser.getInstance().init();
                FenledorUser.getInstance().login();
            }

            @Override
            public void initFailed() {

            }
        });
    }

    /**
     * Read by sdkListener.onLoginResult, where a value of 1 lets a non-platform build handle the
     * login JSON too; only setStatus changes it.
     */
    private int status;
    public int getStatus(){
        return  status;
    }
    public void setStatus(int status){
        this.status = status;
    }

    private boolean isUpload;

    private int bigSixCount, sixCount;

    /**
     * Turns ZwSDK results into ZwInitListener calls on the main thread. Codes 1 and 2 are init
     * results, 10 and 11 pay results, 5 login failure, 8 logout and 36 exit; any other code is
     * dropped.
     */
    private ZwSDKListener sdkListener = new ZwSDKListener() {
        @Override
        public void onResult(final int code, final String msg) {
            ZwSDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {

                    switch (code) {
                        case 1:
                            listener.onInitResult(1, msg);
                            break;
                        case 2:
                            listener.onInitResult(2, msg);
                            break;
                        case 10: {
                            //支付成功
                            listener.onPayResult(10, msg);
                            break;
                        }
                        case 11: {
                            //支付失败
                            listener.onPayResult(11, msg);
                            break;
                        }
                        case 5:
                            listener.onLoginResult(5, null);
                            break;
                        case 8:
                            listener.onLogout();
                            break;
                        case 36:
                            listener.onExitSDK(36, null);
                            break;
                        default:
                    }
                }
            });
        }

        @Override
        public void onLoginResult(String msg) {
            // A JSON parse failure reports login failure (code 5) instead of a partly filled token.
            if (isFenledor() || getStatus() == 1) {
                // Builds the token only for platform builds or when status is 1; otherwise the
                // message is ignored and the game hears nothing.
                ZwToken zwToken = new ZwToken();
                try {
                    // The JSON must carry uid as a long plus user_name, access_token and
                    // sdk_token; a missing key throws JSONException.
                    JSONObject jsonObject = new JSONObject(msg);
                    zwToken.setUserID(jsonObject.getLong("uid"));
                    zwToken.setUsername(jsonObject.getString("user_name"));
                    zwToken.setToken(jsonObject.getString("access_token"));
                    zwToken.setSdkToken(jsonObject.getString("sdk_token"));
                    ZwSDK.getInstance().setZWToken(zwToken);
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onLoginResult(5, null);
                    return;
                }
                // Code 4 tells the game that login succeeded and carries the token; 5 means
                // failure.
                listener.onLoginResult(4, zwToken);
            }
        }

        @Override
        public void onLogout() {

        }

        @Override
        public void onAuthResult(ZwToken auth) {
            // Uses the same codes as onLoginResult, 4 with the token on success and 5 with null
            // otherwise, but here the token arrives already built.
            Log.d("fenledor","suc: " + auth.isSuc());
            if (auth.isSuc()) {
                listener.onLoginResult(4, auth);
            }else{
                listener.onLoginResult(5, null);
            }
        }
    };

}
