/*
 * Reports a button-click event to the message/logs endpoint by adding logtype, event and user id
 * to the base parameters and sending them through the encrypted post.
 */
package com.fenledor.mobile.log;

import android.content.Context;

import com.fenledor.mobile.base.ZwBaseInfo;
import com.fenledor.mobile.net.ZwHttpCallback;
import com.fenledor.mobile.net.base.BaseHasMap;
import com.fenledor.mobile.net.utils.ZwHttpUtil;

import java.util.SortedMap;

/**
 * 按钮点击上报
 */
public class AppLogUtil {

    public static <T> void buttonBuriedPoint(Context context, String event, ZwHttpCallback<T> callback) {
        SortedMap<String, String> params = BaseHasMap.getBaseInfo(context);
        params.put("logtype", "button");
        params.put("event", event);
        // When no user is stored in ZwBaseInfo, user_id is sent as "0".
        params.put("user_id", ZwBaseInfo.gUser == null ? "0" : ZwBaseInfo.gUser.getUser_id());
        ZwHttpUtil.getInstance().postEncrypted("message/logs", params, callback);
    }
}
