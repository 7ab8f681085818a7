/*
 * Builds analytics and crash events and posts them encrypted to the message/logs endpoint. Both
 * methods first refresh the static game, package, partner and ad-mark globals from manifest
 * meta-data, start from BaseHasMap's base parameters, then add the event fields and the current
 * user and role fields. Missing values are filled with "0". The sorted map is turned into a URL
 * parameter string, AES-encrypted, Base64-encoded URL-safe and posted as text. The two methods
 * differ only in log_data and the event name.
 */
package com.fenledor.mobile.toutiao;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.fenledor.game.sdk.ZwSDK;
import com.fenledor.game.sdk.ZwSDKTools;
import com.fenledor.mobile.base.ZwBaseInfo;
import com.fenledor.mobile.net.ZwHttpCallback;
import com.fenledor.mobile.net.base.BaseHasMap;
import com.fenledor.mobile.net.utils.ToastUtil;
import com.fenledor.mobile.net.utils.ZwHttpUtil;
import com.fenledor.mobile.platform.ZwControlCenter;
import com.fenledor.mobile.utils.AESCBCUtils;

import java.util.SortedMap;

public class LogAPI {
    public  static <T>void log(Context context, String uid, String encoded_data, String type, final ZwHttpCallback<T> listener) {

        // These globals are overwritten on every call and are shared with other code, such as
        // ZwPlatform.service, which reads gGame_id, gGame_pkg and gPartner_id.
        ZwBaseInfo.gGame_id = ZwSDKTools.getMetaData(context, "zw_game_id");
        ZwBaseInfo.gGame_pkg = ZwSDKTools.getMetaData(context, "zw_game_pkg");
        ZwBaseInfo.gPartner_id = ZwSDKTools.getMetaData(context, "zw_partner_id");
        ZwBaseInfo.gAd_mark = ZwSDK.getInstance().getMarkID(context);

        // A SortedMap keeps keys in natural order, so the parameter string always lists fields
        // alphabetically, whatever order they were put in.
        SortedMap<String, String> sortedMap = BaseHasMap.getBaseInfo(context);

        sortedMap.put("log_data", encoded_data);
        sortedMap.put("logtype", "trace");
        // The event name carries the caller's type, so a type of register is sent as
        // ttsdklog_register.
        sortedMap.put("event", "ttsdklog_"+type);

        // Without a login token, both user fields are sent as "0" rather than left out.
        if(ZwSDK.getInstance().getZWToken() != null){
            sortedMap.put("user_id", String.valueOf(ZwSDK.getInstance().getZWToken().getUserID()));
            sortedMap.put("username", ZwSDK.getInstance().getZWToken().getUsername());
        } else {
            sortedMap.put("user_id", "0");
            sortedMap.put("username", "0");
        }

        // Role fields come from the last extra data kept by ZwControlCenter; before any role is
        // known, all four are "0".
        if(ZwControlCenter.getInstance().getUserExtraData() != null){
            sortedMap.put("roleid", ZwControlCenter.getInstance().getUserExtraData().getRoleID());
            sortedMap.put("rolename", ZwControlCenter.getInstance().getUserExtraData().getRoleName());
            sortedMap.put("serverid", ZwControlCenter.getInstance().getUserExtraData().getServerID());
            sortedMap.put("server_name", ZwControlCenter.getInstance().getUserExtraData().getServerName());
        } else {
            sortedMap.put("roleid", "0");
            sortedMap.put("rolename", "0");
            sortedMap.put("serverid", "0");
            sortedMap.put("server_name", "0");
        }

        String asUrlParams = AESCBCUtils.asUrlParams(sortedMap);
        Log.e("fenledor", "asUrlParams："+ asUrlParams);

        // Encrypts a fresh serialization of the same map, so the payload matches the string logged
        // just above.
        String data = AESCBCUtils.getInstance().encrypt(AESCBCUtils.asUrlParams(sortedMap));
        // A null ciphertext means nothing is posted, and the listener gets neither onSuccess nor
        // onFailed; the user only sees a -202 toast.
        if (data != null) {
            // Newlines are stripped from the ciphertext before it is Base64-encoded again with
            // URL_SAFE and NO_WRAP. The body is therefore one line, using - and _ in place of +
            // and /.
            String body = Base64.encodeToString(data.replace("\n", "").getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
            ZwHttpUtil.getInstance().postText("message/logs", body, listener);
        } else {
            ToastUtil.showLong(context, "请求网络失败，-202");
        }

    }

    /**
     * Same pipeline as log, but the caller's crash_message is sent as log_data under the fixed
     * event name shantui_log.
     */
    public static <T>void crashLog(Context context, final String crash_message, final ZwHttpCallback<T> listener) {
        ZwBaseInfo.gGame_id = ZwSDKTools.getMetaData(context, "zw_game_id");
        ZwBaseInfo.gGame_pkg = ZwSDKTools.getMetaData(context, "zw_game_pkg");
        ZwBaseInfo.gPartner_id = ZwSDKTools.getMetaData(context, "zw_partner_id");
        ZwBaseInfo.gAd_mark = ZwSDK.getInstance().getMarkID(context);

        SortedMap<String, String> sortedMap = BaseHasMap.getBaseInfo(context);

        sortedMap.put("log_data", crash_message);
        sortedMap.put("logtype", "trace");
        sortedMap.put("event", "shantui_log");

        if(ZwSDK.getInstance().getZWToken() != null){
            sortedMap.put("user_id", String.valueOf(ZwSDK.getInstance().getZWToken().getUserID()));
            sortedMap.put("username", ZwSDK.getInstance().getZWToken().getUsername());
        } else {
            sortedMap.put("user_id", "0");
            sortedMap.put("username", "0");
        }

        if(ZwControlCenter.getInstance().getUserExtraData() != null){
            sortedMap.put("roleid", ZwControlCenter.getInstance().getUserExtraData().getRoleID());
            sortedMap.put("rolename", ZwControlCenter.getInstance().getUserExtraData().getRoleName());
            sortedMap.put("serverid", ZwControlCenter.getInstance().getUserExtraData().getServerID());
            sortedMap.put("server_name", ZwControlCenter.getInstance().getUserExtraData().getServerName());
        } else {
            sortedMap.put("roleid", "0");
            sortedMap.put("rolename", "0");
            sortedMap.put("serverid", "0");
            sortedMap.put("server_name", "0");
        }

        String asUrlParams = AESCBCUtils.asUrlParams(sortedMap);
        Log.e("fenledor", "asUrlParams："+ asUrlParams);

        String data = AESCBCUtils.getInstance().encrypt(AESCBCUtils.asUrlParams(sortedMap));
        if (data != null) {
            String body = Base64.encodeToString(data.replace("\n", "").getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
            ZwHttpUtil.getInstance().postText("message/logs", body, listener);
        } else {
            ToastUtil.showLong(context, "请求网络失败，-202");
        }

    }
}
