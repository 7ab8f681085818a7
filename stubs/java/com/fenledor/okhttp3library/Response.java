/*
 * Stand-in for the SDK's repackaged OkHttp (not served): a response that hands on to okhttp3.Response.
 */
package com.fenledor.okhttp3library;

import okhttp3.ResponseBody;

public class Response {
    private final okhttp3.Response response;

    public Response(okhttp3.Response response) {
        this.response = response;
    }

    public ResponseBody body() {
        return response.body();
    }
}
