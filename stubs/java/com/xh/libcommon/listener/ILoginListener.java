// Stand-in for the aggregation SDK's host (not served by any registry): the game's login listener.
package com.xh.libcommon.listener;

public interface ILoginListener {
    void onLoginFailed(String msg);
}
