// Stand-in for the aggregation SDK's host (not served by any registry): the game's pay listener.
package com.xh.libcommon.listener;

public interface IPayListener {
    void onSuccess(String msg, String orderId);

    void onFailed(String msg, String orderId);
}
