/*
 * Builds and sends the SDK's account requests: logins by name, phone code, token or device,
 * registration, SMS codes, password changes, phone and ID binding, game data reports and account
 * deletion. Each method starts from the shared device and game fields of BaseHasMap.getBaseInfo,
 * adds its own fields, and hands the result to ZwHttpUtil with the caller's callback. Most methods
 * encrypt the fields as URL-style text with AESCBCUtils, strip newlines, wrap the result in
 * URL-safe Base64 and post it as text. switchLogin instead posts a plain map with an MD5 sign, and
 * deleteAccount passes the map to postEncrypted. When encryption returns null, nothing is sent and
 * only a toast with code -202 appears, so the callback is never invoked.
 */
package com.fenledor.mobile.net.api;

import android.app.Activity;
import android.util.Base64;
import android.util.Log;

import com.fenledor.game.sdk.ZwSDK;
import com.fenledor.game.sdk.ZwUserExtraData;
import com.fenledor.mobile.net.ZwHttpCallback;
import com.fenledor.mobile.net.base.BaseHasMap;
import com.fenledor.mobile.net.utils.ToastUtil;
import com.fenledor.mobile.net.utils.ZwHttpUtil;
import com.fenledor.mobile.platform.ZwConnectSDK;
import com.fenledor.mobile.utils.AESCBCUtils;
import com.fenledor.mobile.utils.Md5Utils;

import java.util.SortedMap;

/**
 * Holds only static methods and no fields, so calls share no state here beyond the singletons they
 * reach.
 */
public class LoginImplAPI {

    /**
     * @param userName 用户名
     * @param password 密码
     * @param callback callback
     * @param <T>      T
     */
    public static <T> void login(String userName, String password, ZwHttpCallback<T> callback) {
        // getBaseInfo builds a new TreeMap on every call, so the fields added below stay in this
        // request and never reach another.
        SortedMap<String, String> params = BaseHasMap.getBaseInfo(ZwSDK.getInstance().getContext());
        params.put("username", userName);
        params.put("password", password);
        // Only the key names are logged here, not the username or password values.
        Log.d("fenledor", "params: " + params.keySet());
        // encrypt can return null, and the null check below depends on that; the other outcome is
        // the encrypted text that gets re-encoded next.
        String query = AESCBCUtils.getInstance().encrypt(AESCBCUtils.asUrlParams(params));
        if (query != null) {
            // Removes any line breaks in the encrypted text before the second encoding, so no
            // newline ends up inside the posted body.
            query = query.replace("\n", "");
            // URL_SAFE writes '-' and '_' in place of '+' and '/', and NO_WRAP keeps the output on
            // one line, so the body can travel as a single URL-safe token.
            query = new String(android.util.Base64.encode(query.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP));
            // The endpoint path is relative and the body is the Base64 text; the callback receives
            // whatever ZwHttpUtil returns for it.
            ZwHttpUtil.getInstance().postText("account/login", query, callback);
        } else ToastUtil.showLong(ZwConnectSDK.getInstance().getActivity(), "请求网络失败，-202");
    }

    /**
     * 手机号登录
     *
     * @param phone phone
     * @param code  验证码
     * @param <T>   <T>
     */
    public static <T> void phonelogin(String phone, String code, ZwHttpCallback<T> callback) {
        SortedMap<String, String> params = BaseHasMap.getBaseInfo(ZwSDK.getInstance().getContext());
        params.put("phone", phone);
        // The code type is fixed to the login purpose here, while phoneRegister takes its type
        // from the caller.
        params.put("code_type", "loginphone");
        params.put("code", code);
        Log.d("fenledor", "params: " + params.keySet());
        String query = AESCBCUtils.getInstance().encrypt(AESCBCUtils.asUrlParams(params));
        if (query != null) {
            query = query.replace("\n", "");
            query = new String(android.util.Base64.encode(query.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP));
            ZwHttpUtil.getInstance().postText("account/phonelogin", query, callback);
        } else ToastUtil.showLong(ZwConnectSDK.getInstance().getActivity(), "请求网络失败，-202");
    }

    /**
     * 切换登录
     *
     * @param callback callback
     * @param <T>      T
     */
    public static <T> void switchLogin(ZwHttpCallback<T> callback) {
        SortedMap<String, String> params = BaseHasMap.getBaseInfo(ZwSDK.getInstance().getContext());
        // The sign is computed over the base fields before "sign" is added, so the sign is not
        // part of its own input; any spaces in the returned string are removed.
        String sign = Md5Utils.sign(params).replace(" ", "");
        params.put("sign", sign);

        // This request goes out as a plain map through post, without the AES and Base64 steps, and
        // it has no -202 toast path.
        ZwHttpUtil.getInstance().post("user/channelfixlogin", params, callback);
    }

    /**
     * 快速登录
     *
     * @param activity activity
     * @param callback callback
     * @param <T>      T
     */
    public static <T> void quickLogin(Activity activity, ZwHttpCallback<T> callback) {
        // Uses the passed activity as the context for the device fields instead of the SDK's
        // stored context.
        SortedMap<String, String> params = BaseHasMap.getBaseInfo(activity);
        // Unlike most methods here, this logs the whole map, values included.
        Log.d("fenledor", "params: " + params.toString());
        String query = AESCBCUtils.getInstance().encrypt(AESCBCUtils.asUrlParams(params));
        if (query != null) {
            query = query.replace("\n", "");
            query = new String(android.util.Base64.encode(query.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP));
            ZwHttpUtil.getInstance().postText("account/quick", query, callback);
        } else ToastUtil.showLong(ZwConnectSDK.getInstance().getActivity(), "请求网络失败，-202");
    }

    /**
     * token 登录
     *
     * @param userID   用户 id
     * @param token    token
     * @param callback callback
     * @param <T>      T
     */
    public static <T> void tokenLogin(String userID, String token, ZwHttpCallback<T> callback) {
        SortedMap<String, String> params = BaseHasMap.getBaseInfo(ZwSDK.getInstance().getContext());
        // Only the token and user id identify the user here; no password or code is sent.
        params.put("sdk_token", token);
        params.put("user_id", userID);
        Log.d("fenledor", "params: " + params.keySet());
        String query = AESCBCUtils.getInstance().encrypt(AESCBCUtils.asUrlParams(params));
        if (query != null) {
            query = query.replace("\n", "");
            query = new String(android.util.Base64.encode(query.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP));
            ZwHttpUtil.getInstance().postText("account/tokenLogin", query, callback);
        } else ToastUtil.showLong(ZwConnectSDK.getInstance().getActivity(), "请求网络失败，-202");
    }

    /**
     * 手机号注册
     * <p>
     * password 密码
     * ” phone ” :手机号
     * ” code_type ” :验证码类型
     * ” code ” :验证码
     *
     * @param <T> T
     */
    public static <T> void phoneRegister(String phone, String code, String codeType, String password, ZwHttpCallback<T> callback) {
        SortedMap<String, String> params = BaseHasMap.getBaseInfo(ZwSDK.getInstance().getContext());
        params.put("phone", phone);
        params.put("code", code);
        // The caller supplies the code type, which gives the same form the types that getCode
        // sends.
        params.put("code_type", codeType);
        params.put("password", password);
        Log.d("fenledor", "params: " + params.keySet());
        String query = AESCBCUtils.getInstance().encrypt(AESCBCUtils.asUrlParams(params));
        if (query != null) {
            query = query.replace("\n", "");
            query = new String(android.util.Base64.encode(query.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP));
            ZwHttpUtil.getInstance().postText("account/phoneReg", query, callback);
        } else ToastUtil.showLong(ZwConnectSDK.getInstance().getActivity(), "请求网络失败，-202");
    }


    /**
     * 发送手机验证码
     *
     * @param phone     手机号
     * @param code_type 验证码类型
     */
    public static <T> void getCode(String phone, String code_type, ZwHttpCallback<T> callback) {
        SortedMap<String, String> params = BaseHasMap.getBaseInfo(ZwSDK.getInstance().getContext());
        params.put("phone", phone);
        params.put("code_type", code_type);
        // Logs the full map, so the phone number appears in the log.
        Log.d("fenledor", "params: " + params.toString());
        String query = AESCBCUtils.getInstance().encrypt(AESCBCUtils.asUrlParams(params));
        if (query != null) {
            query = query.replace("\n", "");
            query = new String(android.util.Base64.encode(query.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP));
            // Requests an SMS code; the same phone and code type are expected later by
            // phoneRegister, phonelogin, forgetPassword or bindingPhone.
            ZwHttpUtil.getInstance().postText("message/sms", query, callback);
        } else ToastUtil.showLong(ZwConnectSDK.getInstance().getActivity(), "请求网络失败，-202");
    }

    /**
     * 普通注册
     *
     * @param userName              用户名
     * @param password              密码
     * @param callback callback
     * @param <T>                   T
     */
    public static <T> void userRegister(String userName, String password, ZwHttpCallback<T> callback) {
        SortedMap<String, String> params = BaseHasMap.getBaseInfo(ZwSDK.getInstance().getContext());
        params.put("username", userName);
        params.put("password", password);
        Log.d("fenledor", "params: " + params.keySet());
        String query = AESCBCUtils.getInstance().encrypt(AESCBCUtils.asUrlParams(params));
        if (query != null) {
            query = query.replace("\n", "");
            query = new String(android.util.Base64.encode(query.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP));
            ZwHttpUtil.getInstance().postText("account/reg", query, callback);
        } else ToastUtil.showLong(ZwConnectSDK.getInstance().getActivity(), "请求网络失败，-202");
    }

    /**
     * 忘记密码
     *
     * @param phone    手机号
     * @param code     验证码
     * @param password 新密码
     */
    public static <T> void forgetPassword(String phone, String code, String password, ZwHttpCallback<T> callback) {
        SortedMap<String, String> params = BaseHasMap.getBaseInfo(ZwSDK.getInstance().getContext());
        params.put("phone", phone);
        params.put("code", code);
        params.put("code_type", "findpwd");
        params.put("password", password);
        // confirm_password is filled from the same argument, so the two values sent are always
        // equal in this flow.
        params.put("confirm_password", password);
        Log.d("fenledor", "params: " + params.keySet());
        String query = AESCBCUtils.getInstance().encrypt(AESCBCUtils.asUrlParams(params));
        if (query != null) {
            query = query.replace("\n", "");
            query = new String(android.util.Base64.encode(query.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP));
            ZwHttpUtil.getInstance().postText("account/forgotPwd", query, callback);
        } else ToastUtil.showLong(ZwConnectSDK.getInstance().getActivity(), "请求网络失败，-202");
    }

    /**
     * 修改密码
     *
     * @param new_password     new_password
     * @param password         password
     * @param confirm_password confirm_password
     */
    public static <T> void modifyPassword(String userName, String password, String new_password, String confirm_password, ZwHttpCallback<T> callback) {
        SortedMap<String, String> params = BaseHasMap.getBaseInfo(ZwSDK.getInstance().getContext());
        params.put("username", userName);
        params.put("password", password);
        params.put("new_password", new_password);
        // new_password and confirm_password are sent as given; nothing here checks that they
        // match.
        params.put("confirm_password", confirm_password);
        Log.d("fenledor", "params: " + params.keySet());
        String query = AESCBCUtils.getInstance().encrypt(AESCBCUtils.asUrlParams(params));
        if (query != null) {
            query = query.replace("\n", "");
            query = new String(android.util.Base64.encode(query.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP));
            ZwHttpUtil.getInstance().postText("account/editpwd", query, callback);
        } else ToastUtil.showLong(ZwConnectSDK.getInstance().getActivity(), "请求网络失败，-202");
    }

    /**
     * 绑定手机号
     *
     * @param userId 用户 id
     * @param phone  phone
     * @param code   验证码
     */
    public static <T> void bindingPhone(String userId, String phone, String code, ZwHttpCallback<T> callback) {
        SortedMap<String, String> params = BaseHasMap.getBaseInfo(ZwSDK.getInstance().getContext());
        params.put("user_id", userId);
        params.put("phone", phone);
        params.put("code", code);
        // Fixed code type for binding, so a code requested with another type belongs to a
        // different purpose.
        params.put("code_type", "bindphone");
        Log.d("fenledor", "params: " + params.keySet());
        String query = AESCBCUtils.getInstance().encrypt(AESCBCUtils.asUrlParams(params));
        if (query != null) {
            query = query.replace("\n", "");
            query = new String(android.util.Base64.encode(query.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP));
            ZwHttpUtil.getInstance().postText("account/bindPhone", query, callback);
        } else ToastUtil.showLong(ZwConnectSDK.getInstance().getActivity(), "请求网络失败，-202");
    }

    /**
     * 绑定身份证
     *
     * @param userId    用户 id
     * @param real_name 真实姓名
     * @param idCard    身份证号
     */
    public static <T> void bindingCard(String userId, String real_name, String idCard, ZwHttpCallback<T> callback) {
        SortedMap<String, String> params = BaseHasMap.getBaseInfo(ZwSDK.getInstance().getContext());
        params.put("user_id", userId);
        params.put("real_name", real_name);
        // The field is sent under the key "idcard".
        params.put("idcard", idCard);
        Log.d("fenledor", "params: " + params.keySet());
        String query = AESCBCUtils.getInstance().encrypt(AESCBCUtils.asUrlParams(params));
        if (query != null) {
            query = query.replace("\n", "");
            query = new String(android.util.Base64.encode(query.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP));
            ZwHttpUtil.getInstance().postText("account/bindIdcard", query, callback);
        } else ToastUtil.showLong(ZwConnectSDK.getInstance().getActivity(), "请求网络失败，-202");
    }

    /**
     * 上传数据
     */
    public static <T> void submitExtraData(ZwUserExtraData data, ZwHttpCallback<T> callback) {
        //上报各种游戏相关数据
        SortedMap<String, String> params = BaseHasMap.getBaseInfo(ZwSDK.getInstance().getContext());
        // The user id and name come from the token held by ZwSDK, not from the arguments; the "" +
        // turns the id into text, e.g. 1024 becomes "1024".
        params.put("user_id", "" + ZwSDK.getInstance().getZWToken().getUserID());
        params.put("username", ZwSDK.getInstance().getZWToken().getUsername());
        params.put("logtype", data.getDataType());
        params.put("roleid", data.getRoleID());
        params.put("rolelevel", data.getRoleLevel());
        params.put("rolename", data.getRoleName());
        // The server id is turned into text the same way, e.g. 7 becomes "7", while the other role
        // fields are put in as returned by data.
        params.put("serverid", data.getServerID() + "");
        params.put("server_name", data.getServerName());
        Log.d("fenledor", "params: " + params.toString());
        String query = AESCBCUtils.getInstance().encrypt(AESCBCUtils.asUrlParams(params));
        if (query != null) {
            query = query.replace("\n", "");
            query = new String(android.util.Base64.encode(query.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP));
            ZwHttpUtil.getInstance().postText("message/logs", query, callback);
        } else ToastUtil.showLong(ZwConnectSDK.getInstance().getActivity(), "请求网络失败，-202");
    }

    /**
     * 删除账号
     *
     * @param userId 用户 id
     */
    public static <T> void deleteAccount(String userId, ZwHttpCallback<T> callback) {
        SortedMap<String, String> params = BaseHasMap.getBaseInfo(ZwSDK.getInstance().getContext());
        params.put("user_id", userId);
        // The map goes to postEncrypted as it is, with no local AES or Base64 step and no null
        // check or toast here.
        ZwHttpUtil.getInstance().postEncrypted("account/delete", params, callback);
    }

}
