/*
 * Shared helper for tests that need a signed-in user. It registers the user on the server when the
 * name is absent, and runs platform init and initSDK only while ZwSDK holds no init data yet. It
 * then calls the login API directly, and on success stores the user and starts the float view
 * service with remember set to true.
 */
package com.fenledor.test;

import com.fenledor.game.sdk.ZwSDK;
import com.fenledor.mobile.base.ZwBaseInfo;
import com.fenledor.mobile.net.ZwHttpCallback;
import com.fenledor.mobile.net.api.LoginImplAPI;
import com.fenledor.mobile.net.entity.UserBean;
import com.fenledor.mobile.platform.ZwConnectSDK;
import com.fenledor.mobile.platform.ZwLoginControl;
import com.fenledor.mobile.platform.ZwSDKInitListener;

/** Logs a user of the server stand-in in as the account screen does, after init and its answer; clears what the game heard. */
final class LogIn {
    private LogIn() {
    }

    static void as(final SdkTest t, final String name, final String pwd) throws Exception {
        // An existing name is not re-added, so calling as twice with one name keeps the first
        // password on the server.
        if (t.server.user(name) == null) t.server.addUser(name, pwd);
        // Init data is set by a successful initSDK, so a second call within one test skips init
        // and its wait.
        if (ZwSDK.getInstance().getInitData() == null) {
            t.initPlatform();
            final boolean[] ok = new boolean[1];
            ZwConnectSDK.getInstance().initSDK(t.game, new ZwSDKInitListener() {
                @Override
                public void initSuccess() {
                    ok[0] = true;
                }

                @Override
                public void initFailed() {
                }
            });
            t.await(() -> ok[0]);
        }
        LoginImplAPI.login(name, pwd, new ZwHttpCallback<UserBean>() {
            @Override
            public void onSuccess(UserBean data) {
                ZwBaseInfo.gUser = data.getData();
                ZwLoginControl.getInstance().startFloatViewService(t.game, name, pwd, true);
            }

            @Override
            public void onFailed(String msg) {
            }
        });
        // Callers rely on heard starting empty after this returns, so they see only what follows
        // the login.
        t.await(() -> t.heard.contains("login:4"));
        t.heard.clear();
    }
}
