/*
 * Callbacks the game implements to receive init, login, logout, exit and payment results; every
 * result except logout carries an integer code.
 */
package com.fenledor.mobile.platform;

import com.fenledor.game.sdk.verify.ZwToken;

/**
 * 游戏接收SDK结果的回调
 */
public interface ZwInitListener {
    void onInitResult(int code, String msg);

    void onLoginResult(int code, ZwToken zwToken);

    void onLogout();

    void onExitSDK(int code, String msg);

    void onPayResult(int code, String msg);
}
