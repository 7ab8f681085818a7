/*
 * Receives OkHttp results for one request and delivers them to a ZwHttpCallback on the main thread
 * through ZwSDK.runOnMainThread. Transport errors become onFailed with the exception text. A body
 * is cleaned by ZwHttpUtil.formatString, Base64-decoded, AES-decrypted when it is not plain JSON,
 * and parsed by Gson into the type argument of the callback's first generic interface. Any error
 * while doing this is also reported through onFailed.
 */
package com.fenledor.mobile.net.utils;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.fenledor.game.sdk.ZwSDK;
import com.fenledor.mobile.net.ZwHttpCallback;
import com.fenledor.mobile.utils.AESCBCUtils;
import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 网络请求回调，结果在主线程中转发给ZwHttpCallback
 */
class ResponseCallback implements Callback
{
    final ZwHttpUtil httpUtil;

    /**
     * Receives every outcome; onFailure returns early when it is null.
     */
    final ZwHttpCallback callback;

    ResponseCallback(ZwHttpUtil httpUtil, ZwHttpCallback callback)
    {
        this.httpUtil = httpUtil;
        this.callback = callback;
    }

    @Override
    public void onFailure(Call call, final IOException e)
    {
        Log.e("ZwSDK", "EX： " + e.getMessage());
        if (callback == null)
            return;
        // Posts to the main thread so the callback never runs on the thread that delivered the
        // failure.
        ZwSDK.getInstance().runOnMainThread(new Runnable()
        {
            @Override
            public void run()
            {
                callback.onFailed(e.toString());
            }
        });
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException
    {
        // A response body can be read only once, so its string is taken here and reused for
        // everything below.
        String responseData = ZwHttpUtil.formatString(response.body().string());
        if (!TextUtils.isEmpty(responseData))
        {
            Log.e("fenledor", "responseData： " + responseData);
            try
            {
                // The callback class must list a parameterized interface first: implementing
                // ZwHttpCallback<Result> yields Result. A raw or lambda implementation makes this
                // cast throw ClassCastException, which the catch below reports through onFailed.
                ParameterizedType type = (ParameterizedType) callback.getClass().getGenericInterfaces()[0];
                Class tClass = (Class) type.getActualTypeArguments()[0];//通用回调接口中的类型
                Log.e("fenledor", "clazz： " + tClass);

                final Object t;
                byte[] responseDataDecode= Base64.decode(responseData, Base64.DEFAULT);
                // The decoded bytes are turned into text with the platform default charset.
                String responseDataStr=new String(responseDataDecode);
                Log.e("fenledor", "responseDataStr：" + responseDataStr);
                // A body whose Base64 decoding starts with "{" is plain JSON and parsed as it is.
                // Anything else is AES-decrypted first.
                if (responseDataStr.startsWith("{")){
                    t = new Gson().fromJson(responseDataStr, tClass);
                }else {
                    String decrypt = AESCBCUtils.getInstance().decrypt(responseDataStr);
                    Log.e("fenledor", "decrypt：" + decrypt);
                    t = new Gson().fromJson(decrypt, tClass);
                }

                Log.e("ZwSDK", "t： " + t);

                ZwSDK.getInstance().runOnMainThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        callback.onSuccess(t);
                    }
                });
            } catch (final Exception e)
            {
                // Reached on bad Base64, reflection failures, decryption errors or Gson errors, so
                // every parse problem ends in onFailed rather than escaping to OkHttp.
                ZwSDK.getInstance().runOnMainThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        callback.onFailed(e.toString());
                    }
                });
                e.printStackTrace();
            }
        } else
        {
            // An empty body shows a toast and reports failure to the callback.
            ZwSDK.getInstance().runOnMainThread(new Runnable()
            {
                @Override
                public void run()
                {
                    ToastUtil.showShort(ZwSDK.getInstance().getContext(), "网络连接失败");
                    if (callback != null)
                        callback.onFailed("网络连接失败");
                }
            });
        }
    }
}
