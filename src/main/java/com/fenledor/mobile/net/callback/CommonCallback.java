/*
 * Turns HttpCallback's onResolve and onFailed into the abstract onSuccess and onFailure hooks,
 * logging each resolved value and optionally toasting failure text before handing it on.
 */
package com.fenledor.mobile.net.callback;

import android.util.Log;

import com.fenledor.game.sdk.ZwSDK;
import com.fenledor.mobile.net.utils.ToastUtil;

public abstract class CommonCallback<T> extends HttpCallback<T>
{
    @Override
    public void onResolve(T t)
    {
        onSuccess(t);
        Log.e("ZwSDK","t： "+t.toString());
    }

    @Override
    public void onFailed(int code, String msg)
    {
        // An override of enableShowToast that returns true shows the message as a toast.
        if (enableShowToast())
            ToastUtil.showShort(ZwSDK.getInstance().getContext(), msg);
        onFailure(code,msg);
    }

    /**
     * The default of false means a failure goes straight to onFailure with no toast.
     */
    public boolean enableShowToast(){
        return false;
    }

    public abstract void onSuccess(T t);

    public abstract void onFailure(int code, String msg);
}
