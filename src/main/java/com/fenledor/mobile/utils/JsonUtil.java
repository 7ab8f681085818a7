/*
 * Builds the JSON string that carries a login result's user id, user name and both tokens.
 */
package com.fenledor.mobile.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    /**
     * 登录结果JSON，由ZwConnectSDK解析为ZwToken
     */
    public static String getThirdLoginParam(String uid, String user_name, String access_token, String sdk_token) {
        JSONObject json = new JSONObject();
        try {
            // org.json's put with a null value removes the key, so a null argument leaves that
            // field out of the string entirely.
            json.put("uid", uid);
            json.put("user_name", user_name);
            json.put("access_token", access_token);
            json.put("sdk_token", sdk_token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
