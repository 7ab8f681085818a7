/*
 * Handles user actions for channel packages through one shared instance. init sets the
 * ZwConnectSDK status to 1. login calls LoginImplAPI.switchLogin and turns the response into
 * either a login result or error code 5. logout and exit only report codes 8 and 36 to listeners,
 * and role data goes to LoginImplAPI.submitExtraData.
 */
package com.fenledor.game.sdk.plugin;

import com.fenledor.game.sdk.ZwSDK;
import com.fenledor.game.sdk.ZwUserExtraData;
import com.fenledor.mobile.base.ZwBaseInfo;
import com.fenledor.mobile.net.ZwHttpCallback;
import com.fenledor.mobile.net.api.LoginImplAPI;
import com.fenledor.mobile.net.entity.UserBean;
import com.fenledor.mobile.platform.LogResultCallback;
import com.fenledor.mobile.platform.ZwConnectSDK;
import com.fenledor.mobile.utils.JsonUtil;

/**
 * 渠道用户：渠道包（非162/168）的登录、登出、退出和角色上报
 */
public class FenledorUser {
    private static FenledorUser instance;

    public static FenledorUser getInstance() {
        if (instance == null) {
            instance = new FenledorUser();
        }
        return instance;
    }

    public void init() {
        // 状态为1时，渠道登录结果才会回调给游戏
        ZwConnectSDK.getInstance().setStatus(1);
    }

    public void login() {
        // Both a non-200 response and a transport failure reach listeners as code 5, carrying the
        // server message or the failure text.
        LoginImplAPI.switchLogin(new ZwHttpCallback<UserBean>() {
            @Override
            public void onSuccess(UserBean data) {
                // Only code 200 counts as success. The user is stored in ZwBaseInfo.gUser before
                // listeners receive the JSON built from that user's ID, username, access token and
                // SDK token.
                if (data.getCode() == 200) {
                    ZwBaseInfo.gUser = data.getData();
                    ZwSDK.getInstance().onLoginResult(JsonUtil.getThirdLoginParam(data.getData().getUser_id(), data.getData().getUsername(), data.getData().getAccess_token(), data.getData().getSdk_token()));
                } else {
                    ZwSDK.getInstance().onResult(5, data.getMsg());
                }
            }

            @Override
            public void onFailed(String msg) {
                ZwSDK.getInstance().onResult(5, msg);
            }
        });
    }

    /**
     * No request is made here; listeners only receive code 8.
     */
    public void logout() {
        ZwSDK.getInstance().onResult(8, "logout success");
    }

    public void exit() {
        ZwSDK.getInstance().onResult(36, "exit success");
    }

    public void submitExtraData(ZwUserExtraData data) {
        LoginImplAPI.submitExtraData(data, new LogResultCallback());
    }

    public void queryProducts() {
    }
}
