/*
 * Result callback for ZwHttpUtil requests: typed data on success, or a message on failure.
 */
package com.fenledor.mobile.net;

/**
 * 网络请求回调，T为服务器返回数据的类型
 */
public interface ZwHttpCallback<T> {
    void onSuccess(T data);

    void onFailed(String msg);
}
