/*
 * Abstract result callback whose failure carries an integer code as well as a message, unlike
 * ZwHttpCallback.
 */
package com.fenledor.mobile.net.callback;

public abstract class HttpCallback<T> {
    public abstract void onResolve(T t);

    public abstract void onFailed(int code, String msg);
}
