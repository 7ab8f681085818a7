/*
 * Logs the result of report requests that nothing else waits on: the response code on success, the
 * failure message otherwise.
 */
package com.fenledor.mobile.platform;

import android.util.Log;

import com.fenledor.mobile.net.ZwHttpCallback;
import com.fenledor.mobile.net.entity.BaseResponse;

public class LogResultCallback implements ZwHttpCallback<BaseResponse> {
    @Override
    public void onSuccess(BaseResponse data) {
        Log.e("fenledor", "code" + data.getCode());
    }

    @Override
    public void onFailed(String msg) {
        Log.e("fenledor", "code" + msg);
    }
}
