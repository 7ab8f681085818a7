// Stand-in for the aggregation SDK's host (not served by any registry): the host's result callback.
package com.xh.channel.interfaces;

public interface CallBack<T> {
    void onSuccess(T t);

    void onError(String msg);
}
