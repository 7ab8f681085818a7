/*
 * Builds and shows a dialog with continue and cancel buttons. The last shown instance is kept in a
 * static field so that cancelDialog can close it from anywhere. Continue only forwards to the
 * listener and leaves closing the dialog to the caller. Cancel closes it through cancelDialog.
 */
package com.fenledor.mobile.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.fenledor.mobile.utils.ZwUtils;

/**
 * 已有多个账号时，提示快速游戏会创建新账号
 */
public class ZwMoreUserDialog {
    /**
     * Holds only the most recent dialog. Showing another replaces this reference, so cancelDialog
     * then closes only the newest one.
     */
    private static Dialog mDialog;

    public static Dialog showDialog(Activity context, final ZwLoginListener listener) {
        View v = LayoutInflater.from(context).inflate(ZwUtils.addRInfo("layout", "fenledor_dialog_more_user"), null);
        Button btContinue = v.findViewById(ZwUtils.addRInfo("id", "fenledor_bt_more_continue"));
        Button btCancel = v.findViewById(ZwUtils.addRInfo("id", "fenledor_bt_more_cancel"));
        btContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a null listener, continue does nothing.
                if (listener != null) {
                    listener.login();
                }
            }
        });
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelDialog();
            }
        });

        mDialog = new Dialog(context, ZwUtils.addRInfo("style", "fenledor_CustomDialog"));
        // The back key can close the dialog, but a tap outside it cannot.
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setContentView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout
                .LayoutParams.MATCH_PARENT));
        mDialog.show();
        return mDialog;
    }

    public static void cancelDialog() {
        if (mDialog != null) {
            // Clearing the field after cancelling makes repeated calls do nothing.
            mDialog.cancel();
            mDialog = null;
        }
    }
}
