// Stand-in for the aggregation SDK's host (not served by any registry): the game's init listener.
package com.xh.libcommon.listener;

public interface IInitListener {
    void onInitSuccess();

    void onInitFailed(String msg);
}
