/*
 * Single entry point for HTTP. Every call posts to BASE_URL plus a relative path on one shared
 * OkHttp client and hands the outcome to ResponseCallback. Parameter maps take one of two routes.
 * post sends them as a form. postEncrypted joins them into k=v pairs, AES-encrypts the string,
 * Base64-encodes it again and sends it as plain text. Requests are enqueued, so every method
 * returns before the response arrives.
 */
package com.fenledor.mobile.net.utils;

import android.util.Base64;
import android.util.Log;

import com.fenledor.mobile.net.ZwHttpCallback;
import com.fenledor.mobile.platform.ZwConnectSDK;
import com.fenledor.mobile.utils.AESCBCUtils;

import java.util.Map;
import java.util.SortedMap;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 网络请求：所有接口都发往 BASE_URL + path，结果经ResponseCallback回到主线程
 */
public class ZwHttpUtil {
    private static final String BASE_URL = "http://sdk.gameportal.example/v1/";
    /**
     * Created lazily on the first getInstance call and kept for the life of the process.
     */
    private static ZwHttpUtil instance;
    /**
     * One client serves every request, so OkHttp can reuse connections; each request gets 10 s to
     * connect and 10 s per read.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();

    public static ZwHttpUtil getInstance() {
        if (instance == null) {
            instance = new ZwHttpUtil();
        }
        return instance;
    }

    /**
     * 以文本提交加密后的参数
     */
    public void postText(String path, String body, ZwHttpCallback callback) {
        send(path, RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), body), callback);
    }

    /**
     * 以表单提交参数
     */
    public void post(String path, Map<String, String> params, ZwHttpCallback callback) {
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // String.valueOf turns a null value into the text "null" rather than failing.
            builder.add(entry.getKey(), String.valueOf(entry.getValue()));
        }
        send(path, builder.build(), callback);
    }

    /**
     * 参数串AES加密、去掉换行后再URL安全Base64编码，以文本提交；加密失败时不发送
     */
    public void postEncrypted(String path, SortedMap<String, String> params, ZwHttpCallback callback) {
        // asUrlParams follows map order, which for a natural-order SortedMap is ascending key
        // order, e.g. {b=2, a=1} becomes "a=1&b=2".
        String query = AESCBCUtils.getInstance().encrypt(AESCBCUtils.asUrlParams(params));
        // If encryption fails, nothing is sent and the callback is never called; the user only
        // sees a toast with code -202.
        if (query != null) {
            // encrypt returns line-wrapped Base64, so the newlines are removed before the second,
            // URL-safe pass, and NO_WRAP keeps that outer layer on one line.
            query = query.replace("\n", "");
            postText(path, Base64.encodeToString(query.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP), callback);
        } else ToastUtil.showLong(ZwConnectSDK.getInstance().getActivity(), "请求网络失败，-202");
    }

    private void send(String path, RequestBody body, ZwHttpCallback callback) {
        Log.e("fenledor", "request: " + path);
        Request request = new Request.Builder().url(BASE_URL + path).post(body).build();
        client.newCall(request).enqueue(new ResponseCallback(this, callback));
    }

    /**
     * Null-safe trim: null becomes "", and any other string loses its leading and trailing
     * whitespace.
     */
    public static String formatString(String str) {
        return str == null ? "" : str.trim();
    }
}
