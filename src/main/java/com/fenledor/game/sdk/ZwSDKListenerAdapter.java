/*
 * Implements each ZwSDKListener callback as a no-op, so subclasses override only the callbacks
 * they need.
 */
package com.fenledor.game.sdk;

import com.fenledor.game.sdk.verify.ZwToken;

public class ZwSDKListenerAdapter implements ZwSDKListener {
    @Override
    public void onResult(int code, String msg) {
    }

    @Override
    public void onLoginResult(String result) {
    }

    @Override
    public void onLogout() {
    }

    @Override
    public void onAuthResult(ZwToken auth) {
    }
}
