/*
 * Sends a blocking HTTP GET with the given parameters appended to the query string and returns the
 * body decoded as UTF-8. After any exception it logs the error and returns "".
 */
package com.fenledor.game.sdk.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpUtils {

    /**
     * GET请求，参数拼在地址后，返回响应内容；失败时返回""
     */
    public static String httpGet(String url, Map<String, String> params) {
        StringBuilder sb = new StringBuilder(url);
        try {
            // Uses & when the URL already has a query, e.g. "a?x=1" with {k: v} becomes
            // "a?x=1&k=v". Only values are URL-encoded, so keys must already be URL-safe.
            String sep = url.contains("?") ? "&" : "?";
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // String.valueOf turns a null value into the text "null" before encoding.
                sb.append(sep).append(entry.getKey()).append("=").append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                sep = "&";
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(sb.toString()).openConnection();
            // Connect and read each time out after 10 seconds; a timeout throws and ends in the ""
            // return.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // getInputStream throws for HTTP status codes of 400 and above, so those responses
            // also return "".
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            conn.disconnect();
            return out.toString("UTF-8");
        } catch (Exception e) {
            Log.e("fenledor", "httpGet: " + e);
            return "";
        }
    }
}
