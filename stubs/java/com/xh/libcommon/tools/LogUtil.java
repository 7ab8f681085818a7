// Stand-in for the aggregation SDK's host (not served by any registry): the host's logger.
package com.xh.libcommon.tools;

import android.util.Log;

public class LogUtil {
    public static void openLog(String msg) {
        Log.e("xhsdk", String.valueOf(msg));
    }
}
