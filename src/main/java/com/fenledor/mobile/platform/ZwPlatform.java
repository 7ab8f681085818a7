/*
 * Acts as the facade a game calls for consent, SDK start-up, login, payment, support pages and
 * Activity lifecycle forwarding. init and getPrivacy each store the calling Activity in the static
 * ZwBaseInfo.gContext and check a stored consent flag. Without consent, they open
 * ZwSelectLoginActivity. With consent, init starts the connect SDK and reports result code 1, and
 * getPrivacy answers its listener at once. Account, payment and exit calls delegate to the
 * ZwConnectSDK singleton, and lifecycle callbacks log and forward to ZwSDK. initGameSdk depends on
 * gContext and initListener, so init must run before it.
 */
package com.fenledor.mobile.platform;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import com.fenledor.game.sdk.ZwPayParams;
import com.fenledor.game.sdk.ZwSDK;
import com.fenledor.game.sdk.ZwSDKTools;
import com.fenledor.game.sdk.ZwUserExtraData;
import com.fenledor.mobile.activity.ZwCommonWebActivity;
import com.fenledor.mobile.activity.login.ZwSelectLoginActivity;
import com.fenledor.mobile.base.ZwBaseInfo;
import com.fenledor.mobile.dialog.ZwWebViewDialog;
import com.fenledor.mobile.utils.PermissionsUtils;
import com.fenledor.mobile.utils.ZwUtils;

public class ZwPlatform {

    /**
     * Created on the first getInstance call by a plain null check; the constructor is public, so
     * separately built instances with their own listeners can also exist.
     */
    private static ZwPlatform instance;
    private boolean mIsMoreAct = false;

    /**
     * Orientation codes callers pass to zwSetScreenOrientation, which hands the int unchanged to
     * ZwControlCenter.
     */
    public static final int SCREEN_ORIENTATION_PORTRAIT = 0;
    public static final int SCREEN_ORIENTATION_LANDSCAPE = 1;
    public static final int SCREEN_ORIENTATION_AUTO = 2;
    public static final int SCREEN_ORIENTATION_SENSOR_LANDSCAPE = 3;

    // 初始化回调
    private ZwInitListener initListener;

    private ZwPrivacyListener privacyListener;

    private String[] permissions = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public ZwPlatform() {

    }

    public static ZwPlatform getInstance() {
        if (instance == null) {
            instance = new ZwPlatform();
        }
        return instance;
    }

    /**
     * The listener is kept in a field rather than used directly, so that initGameSdk passes this
     * same listener to cpInitSDK whichever path later reaches it.
     */
    public void init(Activity context, ZwInitListener listener) {
        initListener = listener;
        Log.e("fenledor", "init: " + initListener);
        // Must be set before any initGameSdk call, because initGameSdk reads this static and casts
        // it to Activity.
        ZwBaseInfo.gContext = context;
        // No stored consent: the privacy screen is launched with isPrivacy and the method returns
        // without starting the SDK or reporting any result code.
        if(!ZwUtils.getStringKeyForBoolValue(context, "isAgreeServiceAndPrivacy")){
            Intent privacy = new Intent(context, ZwSelectLoginActivity.class);
            privacy.putExtra("isPrivacy", true);
            context.startActivity(privacy);
        } else {
            // Consent already stored: result code 1 is reported as soon as cpInitSDK returns.
            initGameSdk();
            //初始化成功回调
            ZwSDK.getInstance().onResult(1, "fenledor sdk init success");
        }
    }

    /**
     * Uses the same consent check as init. The extra isGetPrivacy flag lets the launched screen
     * tell this request apart from init's.
     */
    public void getPrivacy(Activity context, ZwPrivacyListener privacyListener){
        this.privacyListener = privacyListener;
        ZwBaseInfo.gContext = context;
        if(!ZwUtils.getStringKeyForBoolValue(context, "isAgreeServiceAndPrivacy")){
            Intent privacy = new Intent(context, ZwSelectLoginActivity.class);
            privacy.putExtra("isPrivacy", true);
            privacy.putExtra("isGetPrivacy", true);
            context.startActivity(privacy);
        } else {
            setPrivacyListener();
        }
    }

    /**
     * Runs on the UI thread because it shows a dialog. A type of 1 opens the user agreement, and
     * any other value opens the privacy policy. Both pages get the game_subject meta-data integer
     * as the subject query parameter.
     */
    public void getUserAndPrivacy(final Activity activity, final int type){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int subject = ZwSDKTools.getMetaDataInt(activity, "game_subject");
                if(type == 1){
                    // 用户协议
                    ZwWebViewDialog.showDialog(activity, "https://sdk.portal.example/v3/app/ss?subject=" + subject);
                } else {
                    // 隐私政策
                    ZwWebViewDialog.showDialog(activity, "https://sdk.portal.example/v3/app/privacy?subject=" + subject);
                }
            }
        });
    }

    /**
     * Precondition: getPrivacy must have stored a listener first, otherwise this call throws
     * NullPointerException.
     */
    public void setPrivacyListener(){
        privacyListener.isAgree(true);
    }

    /**
     * Throws ClassCastException if gContext holds a non-Activity Context.
     */
    public void initGameSdk(){
        ZwConnectSDK.getInstance().cpInitSDK((Activity) ZwBaseInfo.gContext, initListener);
    }

    public void login(Activity context){
        ZwConnectSDK.getInstance().loginSDK(context);
    }

    public void logout(Activity context){
        ZwConnectSDK.getInstance().logout(context);
    }

    public void queryAntiAddiction(Activity activity) {

    }

    public void submitExtraData(ZwUserExtraData zwUserExtraData){
        ZwConnectSDK.getInstance().submitExtraData(zwUserExtraData);
    }

    public void exitSDK(Activity context){
        ZwConnectSDK.getInstance().exitSDK(context);
    }

    public void exitGame(Activity context){
        Log.e("fenledor", "exitGame: ");
    }

    public void pay(Activity context, ZwPayParams zwPayParams){
        ZwConnectSDK.getInstance().pay(context, zwPayParams);
    }

    /**
     * Builds the support page query from the current SDK user id and the game, package and partner
     * globals, then opens it in ZwCommonWebActivity through the url extra. For example, user 42,
     * game 7, package abc and partner 3 give user_id=42&game_id=7&game_pkg=abc&partner_id=3.
     */
    public void service(Activity activity){
        StringBuffer sb = new StringBuffer();
        sb.append("user_id").append("=").append(ZwSDK.getInstance().getSDKUserID());
        sb.append("&");
        sb.append("game_id").append("=").append(ZwBaseInfo.gGame_id);
        sb.append("&");
        sb.append("game_pkg").append("=").append(ZwBaseInfo.gGame_pkg);
        sb.append("&");
        sb.append("partner_id").append("=").append(ZwBaseInfo.gPartner_id);
        Intent intent = new Intent(activity, ZwCommonWebActivity.class);
        intent.putExtra("url", "https://sdk.portal.example/v3/game/gamekefu?" + sb);
        activity.startActivity(intent);

    }
    /**
     * 设置横竖屏
     * @param orientation ：SCREEN_ORIENTATION_LANDSCAPE or SCREEN_ORIENTATION_PORTRAIT
     */
    public void zwSetScreenOrientation(int orientation) {
        ZwControlCenter.getInstance().setScreenOrientation(orientation);
    }

    public String getZwSdkVersion() {
        return ZwBaseInfo.version;
    }

    public void onLauncherCreate(Activity activity) {

    }

    public void onLauncherNewIntent(Intent intent) {

    }

    public void onLauncherResume(Activity activity) {

    }

    /**
     * Each lifecycle callback from here on logs its name and forwards to ZwSDK. The Activity
     * argument is not passed along.
     */
    public void onCreate(Activity activity) {
        Log.e("fenledor", "onCreate");
        ZwSDK.getInstance().onCreate();
    }

    public void onStart(Activity activity) {
        Log.e("fenledor", "onStart");
        ZwSDK.getInstance().onStart();
    }

    public void onResume(Activity context) {
        Log.e("fenledor", "onResume");
        ZwSDK.getInstance().onResume();
    }

    public void onPause(Activity activity) {
        Log.e("fenledor", "onPause");
        ZwSDK.getInstance().onPause();
    }

    public void onStop(Activity activity) {
        Log.e("fenledor", "onStop");
        ZwSDK.getInstance().onStop();
    }

    public void onDestroy(Activity context) {
        Log.e("fenledor", "onDestroy");
        // exitGame only logs, so it runs before ZwSDK's teardown without side effects.
        exitGame(context);
        ZwSDK.getInstance().onDestroy();
    }

    public void onRestart(Activity context) {
        Log.e("fenledor", "onRestart");
        ZwSDK.getInstance().onRestart();
    }

    public void onBackPressed(){
        Log.e("fenledor", "onBackPressed");
        ZwSDK.getInstance().onBackPressed();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        Log.e("fenledor", "onConfigurationChanged");
        ZwSDK.getInstance().onConfigurationChanged(newConfig);
    }

    /**
     * The result goes to PermissionsUtils first, the only callback here that receives the
     * Activity, and then to ZwSDK.
     */
    public void onRequestPermissionResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        Log.e("fenledor", "onRequestPermissionResult");
        PermissionsUtils.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        ZwSDK.getInstance().onRequestPermissionResult(requestCode, permissions, grantResults);
    }

    public void onNewIntent(Intent intent) {
        Log.e("fenledor", "onNewIntent");
        ZwSDK.getInstance().onNewIntent(intent);
    }
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("fenledor", "onActivityResult");
        ZwSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void onWindowFocusChanged(boolean hasFocus){
        Log.e("fenledor", "onWindowFocusChanged");
        ZwSDK.getInstance().onWindowFocusChanged(hasFocus);
    }
}
