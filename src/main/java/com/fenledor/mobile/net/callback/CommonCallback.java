package com.fenledor.mobile.net.callback;

import android.util.Log;

public abstract class CommonCallback<T> extends HttpCallback<T>
{
    @Override
    public void onResolve(T t)
    {
        // onSuccess runs before the log line, so a null t reaches onSuccess first and then throws
        // on toString().
        onSuccess(t);
        Log.e("ZwSDK","t： "+t.toString());
    }

    @Override
    public void onFailed(int code, String msg)
    {
        // The returned flag is discarded, so an override of enableShowToast cannot change what
        // happens here.
        enableShowToast();
        onFailure(code,msg);
    }

    public boolean enableShowToast(){
        return false;
    }

    public abstract void onSuccess(T t);

    public abstract void onFailure(int code, String msg);
}
