// Stand-in for the aggregation SDK's host (not served by any registry): the game's logout listener.
package com.xh.libcommon.listener;

public interface ILogoutListener {
    void onLogoutSuccess();
}
