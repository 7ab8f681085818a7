/*
 * Stand-in for the SDK's repackaged OkHttp (not served): the request callback, answered by Call.
 */
package com.fenledor.okhttp3library;

import java.io.IOException;

public interface Callback {
    void onFailure(Call call, IOException e);

    void onResponse(Call call, Response response) throws IOException;
}
