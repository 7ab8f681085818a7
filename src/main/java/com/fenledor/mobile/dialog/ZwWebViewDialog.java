/*
 * Shows a dialog with a WebView that loads the given url with JavaScript enabled, plus a close
 * button. The close button dismisses its own dialog instance. The static field only records the
 * last dialog shown.
 */
package com.fenledor.mobile.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.fenledor.mobile.utils.ZwUtils;

/**
 * 网页弹窗（用户协议、隐私政策）
 */
public class ZwWebViewDialog {
    private static Dialog mDialog;

    public static Dialog showDialog(Activity context, String url) {
        View v = LayoutInflater.from(context).inflate(ZwUtils.addRInfo("layout", "fenledor_dialog_webview"), null);
        WebView webView = v.findViewById(ZwUtils.addRInfo("id", "fenledor_wv_dialog"));
        Button btClose = v.findViewById(ZwUtils.addRInfo("id", "fenledor_bt_web_close"));
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);

        // The dialog is created before the close listener so the listener can capture it as a
        // final local.
        final Dialog dialog = new Dialog(context, ZwUtils.addRInfo("style", "fenledor_CustomDialog"));
        btClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout
                .LayoutParams.MATCH_PARENT));
        dialog.show();
        mDialog = dialog;
        return mDialog;
    }
}
