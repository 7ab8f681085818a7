/*
 * Drives login and the floating menu shown after a successful login. sdkLogin checks a restriction
 * flag, then login opens ZwSelectLoginActivity with loginType "auto" or "command" depending on a
 * stored flag, first initializing the SDK when no init data exists. After a login succeeds,
 * startFloatViewService or phoneStartFloatViewService saves the account and reports a code. It
 * then checks ZwBaseInfo.gUser fields to show a blocking dialog, route to phone binding or ID-card
 * screens through isBinding, or call callbackCp. callbackCp shows the float menu and passes login
 * JSON to the SDK. The menu instance is shared state: stopFloatView destroys it, and
 * startFloatView builds one only when none exists.
 */
package com.fenledor.mobile.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.fenledor.game.sdk.ZwSDK;
import com.fenledor.mobile.activity.ZwCommonWebActivity;
import com.fenledor.mobile.activity.login.ZwSelectLoginActivity;
import com.fenledor.mobile.base.ZwBaseInfo;
import com.fenledor.mobile.dialog.ZwLoadingDialog;
import com.fenledor.mobile.dialog.ZwUserDialog;
import com.fenledor.mobile.entity.LoginInfo;
import com.fenledor.mobile.floatview.ZwFloatItem;
import com.fenledor.mobile.floatview.ZwFloatLogoMenu;
import com.fenledor.mobile.floatview.ZwFloatMenuView;
import com.fenledor.mobile.log.AppLogUtil;
import com.fenledor.mobile.net.ZwHttpCallback;
import com.fenledor.mobile.net.entity.BaseResponse;
import com.fenledor.mobile.net.entity.UserData;
import com.fenledor.mobile.net.utils.ToastUtil;
import com.fenledor.mobile.utils.HandlerThreadUtils;
import com.fenledor.mobile.utils.JsonUtil;
import com.fenledor.mobile.utils.Md5Utils;
import com.fenledor.mobile.utils.ZwDialogUtils;
import com.fenledor.mobile.utils.ZwGetAccountUtil;
import com.fenledor.mobile.utils.ZwLoginUtil;
import com.fenledor.mobile.utils.ZwUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 登陆主控制中心
 */

public class ZwLoginControl {

    /**
     * Created on the first getInstance call; the float menu and item list below live as long as
     * this instance.
     */
    private static ZwLoginControl instance;
    //浮标
    private ZwFloatLogoMenu mFloatMenu;

    /**
     * Paired by index with menuIcons, and onItemClick dispatches on these exact strings, so order,
     * text and length (four) must stay in step with the icon array.
     */
    private String[] MENU_ITEMS = {"用户中心","客服", "VIP验证", "关闭"};



    /**
     * Resource ids are resolved once at construction; only slot 0 is swapped later, in
     * startFloatView.
     */
    private int[] menuIcons ={
            ZwUtils.addRInfo("drawable", "fenledor_menu_account"),
            ZwUtils.addRInfo("drawable", "fenledor_menu_fb"),
            ZwUtils.addRInfo("drawable", "fenledor_menu_vip"),
            ZwUtils.addRInfo("drawable", "fenledor_menu_close")
    };

    /**
     * Refilled on every startFloatView call and handed to the menu builder in showFloat.
     */
    private ArrayList<ZwFloatItem> itemList = new ArrayList<>();

    public static ZwLoginControl getInstance() {
        if (instance == null) {
            instance = new ZwLoginControl();
        }
        return instance;
    }


    /**
     * 拉起登录界面
     */
    public void sdkLogin(Activity activity) {
        // When restricted_login is set the call only logs and sends no result code, so the game
        // gets no login callback.
        if (!ZwBaseInfo.restricted_login) {
            login(activity);
        }else{
            Log.e("fenledor","no login");
        }
    }

    /**
     * 调用登录
     */
    private void login(final Activity activity) {

        // Removes any old menu first, so callbackCp's startFloatView later finds mFloatMenu null
        // and builds a fresh one.
        stopFloatView();
        if (isAutoLogin(activity)) {
            // Without init data the chooser opens only after initSDK succeeds; on failure the game
            // receives code 5 and no screen opens.
            if(ZwSDK.getInstance().getInitData() == null){
                ZwConnectSDK.getInstance().initSDK(ZwSDK.getInstance().getContext(), new ZwSDKInitListener() {
                    @Override
                    public void initSuccess() {
                        Intent intent = new Intent(activity, ZwSelectLoginActivity.class);
                        Log.e("TAG", "auto: ");
                        intent.putExtra("loginType", "auto");
                        activity.startActivity(intent);
                    }

                    @Override
                    public void initFailed() {
                        ZwSDK.getInstance().onResult(5, "初始化失败！");
                    }
                });
            }else {
                Intent intent = new Intent(activity, ZwSelectLoginActivity.class);
                Log.e("TAG", "auto: ");
                intent.putExtra("loginType", "auto");
                activity.startActivity(intent);
            }
        } else {
            // Auto login is off, so the chooser opens in "command" mode for manual entry.
            Intent intent = new Intent(activity, ZwSelectLoginActivity.class);
            intent.putExtra("loginType", "command");
            activity.startActivity(intent);
        }

    }


    /**
     * 获取账号
     */
    private List<LoginInfo> getAccountList(Activity activity) {
        // A null result becomes an empty list, so callers can iterate without a null check.
        List<LoginInfo> mLoginInfoList = ZwLoginUtil.getLoginInfo(activity);
        if (mLoginInfoList == null) {
            mLoginInfoList = new ArrayList<>();
        }
        return mLoginInfoList;
    }


    /**
     * 启动浮标服务
     *
     * @param activity
     */
    public void startFloatViewService(final Activity activity,String mUsername,String mPassword,boolean isSave) {
        // Closes the loading dialog left open by the login request before any dialog or screen
        // below appears.
        ZwLoadingDialog.cancelDialogForLoading();

        // Records an account-and-password login; the phone path stores true under the same key.
        ZwUtils.setSharePreferences(activity, "zw_phone_login", false);
        // Credentials are saved only when both username and password are non-empty.
        if (!TextUtils.isEmpty(mUsername) && !TextUtils.isEmpty(mPassword)) {
            ZwGetAccountUtil.saveLoginInfo(activity, mUsername, mPassword);
        }

        // isSave picks the code pair: true reports 45 now and 4 later in callbackCp; false reports
        // 44 and then 39.
        if(isSave){
            Log.e("fenledor","fenledor channel login");
            ZwSDK.getInstance().onResult(45,ZwBaseInfo.gUser.getUser_id());

        } else {
            Log.e("fenledor","fenledor channel register");
            ZwSDK.getInstance().onResult(44,ZwBaseInfo.gUser.getUser_id());
        }

        // Example: count_open 1, remained_ts 0, age 0 sets force_bind to 3, shows loginDialog and
        // returns, so no float menu, login JSON or timer follows.
        if (ZwBaseInfo.gUser.getCount_open() == 1 && ZwBaseInfo.gUser.getRemained_ts() == 0 && ZwBaseInfo.gUser.getAge() == 0) {
            ZwBaseInfo.gUser.setForce_bind(3);
            ZwDialogUtils.loginDialog(activity, ZwBaseInfo.gUser.getMsg());
            return;
        }else if (((ZwBaseInfo.gUser.getCount_open() == 1 || ZwBaseInfo.gUser.getNight_open_sign_out() == 1) && ZwBaseInfo.gUser.getRemained_ts() == 0 && ZwBaseInfo.gUser.getAge() > 0 && ZwBaseInfo.gUser.getAge() < 18)) {
            ZwDialogUtils.Dialog(activity, ZwBaseInfo.gUser.getMsg());
            return;
        }else {
            // Every other case goes to isBinding, which either delays a jump to a bind or card
            // screen or calls callbackCp at once.
            isBinding(activity, ZwBaseInfo.gUser, isSave);
        }


        // Runs after isBinding even when a bind screen is pending. Because age 0 also counts as
        // under 18, count_open 1, remained_ts 120, age 0 skips the first branch and starts the
        // thread with check_ts.
        if((ZwBaseInfo.gUser.getCount_open() == 1 || ZwBaseInfo.gUser.getNight_open_sign_out() ==1) && ZwBaseInfo.gUser.getAge()<18){
            HandlerThreadUtils.getInstance().startThread(activity,ZwBaseInfo.gUser.getCheck_ts());
        }

    }

    /** 手机号登录 */
    public void phoneStartFloatViewService(final Activity activity,String mUsername,String mUserId,String sdkToken,boolean isSave) {
        ZwLoadingDialog.cancelDialogForLoading();

        ZwUtils.setSharePreferences(activity, "zw_phone_login", true);
        // Saved only when username, user id and token are all non-empty; this path stores a token,
        // not a password.
        if (!TextUtils.isEmpty(mUsername) && !TextUtils.isEmpty(sdkToken) && !TextUtils.isEmpty(mUserId)) {
            ZwGetAccountUtil.savePhoneLoginInfo(activity,mUserId, mUsername, sdkToken);
        }

        if(isSave){
            Log.e("fenledor","fenledor channel login");
            ZwSDK.getInstance().onResult(45,ZwBaseInfo.gUser.getUser_id());

        } else {
            Log.e("fenledor","fenledor channel register");
            ZwSDK.getInstance().onResult(44,ZwBaseInfo.gUser.getUser_id());
        }

        // Same gating as the account path: the first two branches return early, and only the third
        // continues to isBinding and the timer check.
        if (ZwBaseInfo.gUser.getCount_open() == 1 && ZwBaseInfo.gUser.getRemained_ts() == 0 && ZwBaseInfo.gUser.getAge() == 0) {
            ZwBaseInfo.gUser.setForce_bind(3);
            ZwDialogUtils.loginDialog(activity, ZwBaseInfo.gUser.getMsg());
            return;
        }else if (((ZwBaseInfo.gUser.getCount_open() == 1 || ZwBaseInfo.gUser.getNight_open_sign_out() == 1) && ZwBaseInfo.gUser.getRemained_ts() == 0 && ZwBaseInfo.gUser.getAge() > 0 && ZwBaseInfo.gUser.getAge() < 18)) {
            ZwDialogUtils.Dialog(activity, ZwBaseInfo.gUser.getMsg());
            return;
        }else {
            isBinding(activity, ZwBaseInfo.gUser, isSave);
        }


        // Same timer rule as in startFloatViewService, using the same gUser fields.
        if((ZwBaseInfo.gUser.getCount_open() == 1 || ZwBaseInfo.gUser.getNight_open_sign_out() ==1) && ZwBaseInfo.gUser.getAge()<18){
            HandlerThreadUtils.getInstance().startThread(activity,ZwBaseInfo.gUser.getCheck_ts());
        }
    }


    /**
     * 启动浮标
     */
    public void startFloatView(final Activity activity) {

        //icon文字 字体色 选中色 icon资源 index
        itemList.clear();

        /** 初始化图标 */
        if(ZwSDK.getInstance().getInitData().getData().getShow_mp_btn() == 1){

            // Reads init data with no null check, so init data must already be loaded. With the
            // button flag set, a stored lookEmail true keeps the plain account icon and false
            // picks the email variant.
            if(ZwUtils.getStringKeyForBoolValue(activity,"lookEmail")){
                menuIcons[0] = ZwUtils.addRInfo("drawable", "fenledor_menu_account");
            }else {
                menuIcons[0] = ZwUtils.addRInfo("drawable", "fenledor_menu_account_email");
            }
        }else {
            menuIcons[0] = ZwUtils.addRInfo("drawable", "fenledor_menu_account");
        }

        // One item per icon, titled from MENU_ITEMS at the same index, with both colors 0x99000000
        // and tags "1" to "4".
        for (int i = 0; i < menuIcons.length; i++) {
            itemList.add(new ZwFloatItem(MENU_ITEMS[i], 0x99000000, 0x99000000, BitmapFactory.decodeResource(activity.getResources(), menuIcons[i]), String.valueOf(i + 1)));
        }

        // An existing menu is left as is; showFloat runs only when mFloatMenu is null, which
        // stopFloatView guarantees.
        if (mFloatMenu == null){
            if(ZwSDK.getInstance().getInitData().getData().getShow_mp_btn() == 1){
                if(ZwUtils.getStringKeyForBoolValue(activity,"lookEmail")){
                    // The logo follows the same rule as icon slot 0: button flag set and lookEmail
                    // false gives the "new" logo; every other case gives the plain one.
                    showFloat(activity,ZwUtils.addRInfo("drawable", "fenledor_float_girl"));
                }else {
                    showFloat(activity,ZwUtils.addRInfo("drawable", "fenledor_float_girl_new"));
                }
            }else {
                showFloat(activity,ZwUtils.addRInfo("drawable", "fenledor_float_girl"));
            }
        }
    }

    private void showFloat(Activity activity,int girlEmailPngId){
        // The built menu is stored in mFloatMenu before any click can occur, and the listener's
        // close and user-center branches call back into it.
        mFloatMenu = new ZwFloatLogoMenu.Builder()
                .withActivity(activity)
                .logo(BitmapFactory.decodeResource(activity.getResources(), girlEmailPngId))
                .drawCicleMenuBg(true)
                .backMenuColor(0xFFE4E3E1)
                .setBgDrawable(activity.getResources().getDrawable(ZwUtils.addRInfo("drawable", "fenledor_game_float_menu_bg")))
                .setFloatItems(itemList)
                .defaultLocation(0)
                .drawRedPointNum(false)
                .showWithListener(new ZwFloatMenuView.OnMenuClickListener() {
                    @Override
                    public void onItemClick(int position, String title) {

                        // Dispatch is by title text, so the strings must match MENU_ITEMS exactly;
                        // an unmatched title does nothing.
                        if(title.equals("关闭")){
                            mFloatMenu.openOrCloseMenu();
                        }  else if (title.equals("客服")) {
                            //接口上报 1.点击客服
                            AppLogUtil.buttonBuriedPoint(activity, "goService", new ZwHttpCallback<BaseResponse>() {
                                @Override
                                public void onSuccess(BaseResponse data) {
                                    if (data!=null){
                                        Log.e("fenledor", "goService上报成功！");
                                    }
                                }

                                @Override
                                public void onFailed(String msg) {
                                    Log.e("fenledor", "goService上报失败: "+msg);
                                }
                            });

                            // The click report runs asynchronously and is not awaited; the address
                            // from init data opens through ACTION_VIEW regardless of the report
                            // result.
                            String url = ZwSDK.getInstance().getInitData().getData().getQq_server();
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            activity.startActivity(intent);
                        }  else if (title.equals("VIP验证")) {

                            // Expiry is now plus 600000 ms, ten minutes; e.g. 1,700,000,000,000 ms
                            // gives expired_in 1700000600 after the division by 1000.
                            Date date = new Date();
                            Date afterDate = new Date(date.getTime() + 600000);
                            StringBuffer buffer = new StringBuffer();
                            // The query string and the map below carry the same six pairs; if one
                            // is changed without the other, the sign no longer matches the sent
                            // values.
                            buffer.append("uid").append("=").append(ZwBaseInfo.gUser.getUser_id())
                                    .append("&").append("game_id").append("=").append(ZwBaseInfo.gGame_id)
                                    .append("&").append("game_pkg").append("=").append(ZwBaseInfo.gGame_pkg)
                                    .append("&").append("expired_in").append("=").append(String.valueOf(afterDate.getTime()/1000))
                                    .append("&").append("token").append("=").append(ZwBaseInfo.gUser.getSdk_token())
                                    .append("&").append("source").append("=").append("sdk");

                            Map<String, String> map = new HashMap();
                            map.put("uid", ZwBaseInfo.gUser.getUser_id());
                            map.put("game_id", ZwBaseInfo.gGame_id);
                            map.put("game_pkg", ZwBaseInfo.gGame_pkg);
                            map.put("expired_in", String.valueOf(afterDate.getTime()/1000));
                            map.put("source", "sdk");
                            map.put("token",ZwBaseInfo.gUser.getSdk_token());

                            // The sign is computed from the map, not from the query string, and
                            // has spaces removed before being appended as the last parameter.
                            String signMD5 = Md5Utils.signServer(map);
                            String url = "https://sdk.gamevendor.example/vipvalidate/index/index?"+buffer.toString()+"&sign="+signMD5.replace(" ","");

                            Intent intent = new Intent(activity,ZwCommonWebActivity.class);
                            intent.putExtra("url",url);

                            activity.startActivity(intent);

                        }  else if (title.equals("用户中心")) {

                            // Closes the menu before showing the user dialog, so the expanded menu
                            // does not stay over it.
                            mFloatMenu.openOrCloseMenu();
                            ZwUserDialog.showDialog(activity);

                        }
                    }

                    @Override
                    public void dismiss() {

                    }
                });
    }


    /**
     * 关闭浮标
     */
    public void stopFloatView() {
        // Safe to call with no menu, as login does before every attempt.
        if (mFloatMenu != null) {
            mFloatMenu.destroyFloat();
        }
        // Cleared in every case so the next startFloatView builds a new menu.
        mFloatMenu = null;
    }

    /**
     * 展示
     */
    public void show(Context context,String username) {
        // Shows a short toast with the username followed by the welcome text.
        ToastUtil.showShort(context, username + ",欢迎进入游戏");
    }


    /**
     * 根据绑定配置跳转绑定手机或实名认证界面
     *
     * @param activity
     * @param user
     */
    public void isBinding(final Activity activity, UserData user, final boolean isSave) {
        // open_bind 1 requires phone binding and then ID-card check, 2 only phone binding, 3 only
        // the ID-card check; any other value goes straight to callbackCp.
        if (user.getOpen_bind() == 1) {
            if (user.getIs_bind_phone() == 0) {
                // new Handler() binds to the calling thread's Looper, so this must run on a thread
                // that has one; the screen opens after a 100 ms delay.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(activity, ZwSelectLoginActivity.class);
                        intent.putExtra("isSave",isSave);
                        intent.putExtra("loginType", "bind");
                        activity.startActivity(intent);
                    }
                }, 100);
            } else if (user.getIs_idcard_check() == 0) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(activity, ZwSelectLoginActivity.class);
                        intent.putExtra("isSave",isSave);
                        intent.putExtra("loginType", "card");
                        activity.startActivity(intent);
                    }
                }, 100);
            } else {
                callbackCp(activity, user,isSave);
            }
        } else if (user.getOpen_bind() == 2) {
            if (user.getIs_bind_phone() == 0) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(activity, ZwSelectLoginActivity.class);
                        intent.putExtra("isSave",isSave);
                        intent.putExtra("loginType", "bind");
                        activity.startActivity(intent);
                    }
                }, 100);
            } else {
                callbackCp(activity, user,isSave);
            }
        } else if (user.getOpen_bind() == 3) {
            if (user.getIs_idcard_check() == 0) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(activity, ZwSelectLoginActivity.class);
                        intent.putExtra("isSave",isSave);
                        intent.putExtra("loginType", "card");
                        activity.startActivity(intent);
                    }
                }, 100);
            } else {
                callbackCp(activity, user,isSave);
            }
        } else {
            callbackCp(activity, user,isSave);
        }
    }


    /**
     * 回调到cp
     *
     * @param activity
     * @param user
     */
    public void callbackCp(Activity activity, UserData user, boolean isSave) {
        // Order matters: the menu is built, then the login JSON is delivered, then the toast, and
        // the result code comes last.
        startFloatView(activity);
        // Login JSON is built from ZwBaseInfo.gUser while the toast uses the user argument; both
        // callers in this class pass gUser, so they agree.
        String result = JsonUtil.getThirdLoginParam(ZwBaseInfo.gUser.getUser_id(), ZwBaseInfo.gUser.getUsername(), ZwBaseInfo.gUser.getAccess_token(), ZwBaseInfo.gUser.getSdk_token());
        ZwSDK.getInstance().onLoginResult(result);
        show(activity,user.getUsername());

        if(isSave){
            Log.e("fenledor","fenledor login");
            ZwSDK.getInstance().onResult(4,ZwBaseInfo.gUser.getUser_id());

        } else {
            Log.e("fenledor","fenledor register");
            ZwSDK.getInstance().onResult(39,ZwBaseInfo.gUser.getUser_id());
        }
    }


    /**
     * 判断自动登录是否开启
     *
     * @param context   上下文
     * @return  Boolean
     */
    public boolean isAutoLogin(Context context) {
        // Reads the flag that sdkLogout sets to false; it decides between the "auto" and "command"
        // login modes.
        return ZwUtils.getStringKeyForBoolValue(context, "fenledor_auto_login");
    }
}
