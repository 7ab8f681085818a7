/*
 * Shows toasts through one shared Toast, created on first use from the application context and
 * afterwards reused by setting new text and duration. A new message therefore replaces the one
 * showing instead of queuing behind it.
 */
package com.fenledor.mobile.net.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtil {

    /**
     * Shared by all three methods, so a long message followed by a short one reuses the same
     * object, with the duration reset each time.
     */
    private static Toast mToast;

    /**
     * 显示Toast Short方式
     */
    public static void showShort(Context context, String content) {
        if (mToast == null) {
            // The application context keeps the static Toast from holding on to an Activity.
            mToast = Toast.makeText(context.getApplicationContext(), content, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(content);
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        mToast.setGravity(Gravity.CENTER,0,0);

        mToast.show();
    }

    public static void showLong(Context context, String content) {
        if (mToast == null) {
            mToast = Toast.makeText(context.getApplicationContext(), content, Toast.LENGTH_LONG);
        } else {
            mToast.setText(content);
            mToast.setDuration(Toast.LENGTH_LONG);
        }
        mToast.setGravity(Gravity.CENTER,0,0);
        mToast.show();
    }

    public static void showShort(Context context, int content) {
        if (mToast == null) {
            // This overload leaves the gravity as it was.
            mToast = Toast.makeText(context.getApplicationContext(), content, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(content);
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        mToast.show();
    }
}
