/*
 * Reads and writes remembered login accounts. Shared-preference keys hold the current account, its
 * password and the auto-login flag, while ZwLoginUtil keeps the history of past logins in the
 * account file. getLastLoginInfo prefers the saved account and password and otherwise falls back
 * to the first entry of the list it is given, which getLoginInfo returns newest first. The save
 * methods write preferences first and then move the account to the history with a new timestamp.
 * deleteLoginInfo drops one entry and rewrites the whole file.
 */
package com.fenledor.mobile.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.fenledor.mobile.entity.LoginInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取登陆成功的用户信息的工具类，优先级为
 * 已保存的账号密码--》最近登陆成功的用户
 */
public class ZwGetAccountUtil {
    /**
     * @param context 一个上下文对象
     * @param result  所有登陆成功的用户
     * @return 返回最后一个登录成功的用户
     */
    public static LoginInfo getLastLoginInfo(Context context, List<LoginInfo> result) {
        // Returned as an empty LoginInfo, never null, when nothing is saved and the list is null
        // or empty.
        LoginInfo info = new LoginInfo();
        String userName = ZwUtils.getStringKeyForValue(context, "fenledor_account");  //账号
        String password = ZwUtils.getStringKeyForValue(context, "fenledor_password"); //密码
        // Phone logins save an empty password, so after a phone login this falls back to the
        // history list even though an account is stored.
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) { //已保存的账号和密码为空的时候，拿最近登陆成功的用户
            if (result != null && result.size() > 0) {
                // Index 0 is the most recent login when the list comes from getLoginInfo, which
                // sorts by time descending.
                info = result.get(0);
            }
        } else {
            info.setUsername(userName);
            info.setPassword(password);
        }
        return info;
    }


    /**
     * 保存用户信息
     *
     * @param context  上下文
     * @param userName 用户账号
     * @param password 用户密码
     */
    public static void saveLoginInfo(Context context, String userName, String password) {
        //保存用户账号密码
        ZwUtils.setSharePreferences(context, "fenledor_account", userName);
        ZwUtils.setSharePreferences(context, "fenledor_password", password);
        ZwUtils.setSharePreferences(context, "fenledor_auto_login", true);

        // Preferences are already written at this point, so a failure while reading or writing the
        // history file is only logged and the saved account stays in place.
        try {
            List<LoginInfo> result = ZwLoginUtil.getLoginInfo(context);
            // getLoginInfo returns null when there is no account file; an empty list starts the
            // history.
            if (result == null) {
                result = new ArrayList<>();
            }
            ZwLoginUtil.saveLoginInfo(context, userName, password, result);
        } catch (Exception e) {
            Log.e("TAG", "账号和密码储存失败");
        }
    }

    /**
     * 保存手机号登录的用户信息
     *
     * @param context 上下文
     * @param userID  用户ID
     * @param phone   手机号
     * @param token   用户的token
     */
    public static void savePhoneLoginInfo(Context context, String userID, String phone, String token) {
        //保存用户账号
        ZwUtils.setSharePreferences(context, "fenledor_account", phone);
        ZwUtils.setSharePreferences(context, "fenledor_password", "");
        ZwUtils.setSharePreferences(context, "fenledor_user", userID);
        ZwUtils.setSharePreferences(context, "fenledor_token", token);
        ZwUtils.setSharePreferences(context, "fenledor_auto_login", true);

        try {
            List<LoginInfo> result = ZwLoginUtil.getLoginInfo(context);
            if (result == null) {
                result = new ArrayList<>();
            }
            // Phone accounts go into the history with an empty password.
            ZwLoginUtil.saveLoginInfo(context, phone, "", result);
        } catch (Exception e) {
            Log.e("TAG", "账号和密码储存失败");
        }
    }


    /**
     * 删除用户登陆信息
     *
     * @param positon 删除某一条登陆信息
     */
    public static void deleteLoginInfo(Context context, List<LoginInfo> mLoginInfoList, int positon) {

        // A negative index is ignored. An index at or past the end matches nothing in the loop,
        // yet the file is still rewritten unchanged.
        if (positon < 0) {
            return;
        }

        //根据下标移除user
        for (int i = 0; i < mLoginInfoList.size(); i++) {

            // At most one entry is removed. With 3 entries and positon 1, removal happens at i=1,
            // the size drops to 2, and the loop ends at i=2.
            if (i == positon) {
                mLoginInfoList.remove(positon);
            }

        }


        //保存时新建JSONArray数组
        JSONArray mJsonArray = new JSONArray();
        JSONObject mJsonObject;

        //组装数据，写入私有存储的账号文件
        for (int j = 0; j < mLoginInfoList.size(); j++) {
            mJsonObject = new JSONObject();

            //相对应的对应的put的key值一定要与接收的时候的key值一致，否则接收到的为null
            try {
                mJsonObject.put("name", mLoginInfoList.get(j).getUsername());
                mJsonObject.put("password", mLoginInfoList.get(j).getPassword());
                mJsonObject.put("time", mLoginInfoList.get(j).getTime());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            //每次添加完之后，添加到mJsonArray数组中
            mJsonArray.put(mJsonObject);
        }
        // Only the remaining entries are written, using the same name/password/time keys that
        // getLoginInfo reads. Their original times are kept.
        FileUtils.writeAccounts(mJsonArray.toString());
    }
}
