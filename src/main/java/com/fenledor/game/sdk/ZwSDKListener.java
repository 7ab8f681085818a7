/*
 * Callbacks the SDK delivers to the game: results, login, logout and auth token.
 */
package com.fenledor.game.sdk;

import com.fenledor.game.sdk.verify.ZwToken;

public interface ZwSDKListener {
    void onResult(int code, String msg);

    void onLoginResult(String result);

    void onLogout();

    void onAuthResult(ZwToken auth);
}
