/*
 * Shows a dialog whose single button opens the given url through an ACTION_VIEW intent, so the
 * system picks the app that handles it. Neither the back key nor an outside tap closes the dialog,
 * and this class has no method that dismisses it.
 */
package com.fenledor.mobile.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.fenledor.mobile.utils.ZwUtils;

/**
 * 强制更新弹窗，不可关闭
 */
public class ZwNewVersionDialog {
    private static Dialog mDialog;

    public static Dialog showDialog(final Activity context, final String url) {
        View v = LayoutInflater.from(context).inflate(ZwUtils.addRInfo("layout", "fenledor_dialog_new_version"), null);
        Button btUpdate = v.findViewById(ZwUtils.addRInfo("id", "fenledor_bt_update"));
        btUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // startActivity throws when no app handles the url. The exception is caught and
                // logged, so the button then does nothing visible.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    context.startActivity(intent);
                } catch (Exception e) {
                    Log.e("fenledor", "open update url failed: " + e.getMessage());
                }
            }
        });

        mDialog = new Dialog(context, ZwUtils.addRInfo("style", "fenledor_CustomDialog"));
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setContentView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout
                .LayoutParams.MATCH_PARENT));
        mDialog.show();
        return mDialog;
    }
}
