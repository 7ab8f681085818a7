/*
 * Loads the current order's payment URL from ZwControlCenter in a WebView and reports at most one
 * SDK result. Code 10 is sent when the page calls fenledor.payResult(1); code 11 is sent for any
 * other status, for the back button or for destruction of the Activity. resultReported makes the
 * first report win, so the onDestroy that follows a JS-triggered finish adds nothing.
 */
package com.fenledor.mobile.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenledor.game.sdk.ZwSDK;
import com.fenledor.mobile.net.entity.ZwOrder;
import com.fenledor.mobile.platform.ZwControlCenter;
import com.fenledor.mobile.utils.ZwUtils;

/**
 * 网页支付界面：页面通过 JS 接口 fenledor.payResult(status) 回传支付结果
 */
public class ZwWebPayActivity extends Activity {

    private WebView webView;
    private boolean resultReported;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ZwUtils.addRInfo("layout", "fenledor_activity_web"));
        ImageView ivBack = findViewById(ZwUtils.addRInfo("id", "fenledor_iv_web_back"));
        TextView tvTitle = findViewById(ZwUtils.addRInfo("id", "fenledor_tv_web_title"));
        webView = findViewById(ZwUtils.addRInfo("id", "fenledor_wv_web"));
        tvTitle.setText("支付");
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // Exposed under the name fenledor, which is the object the page calls as
        // fenledor.payResult(status).
        webView.addJavascriptInterface(new PayJsInterface(this), "fenledor");

        ZwOrder order = ZwControlCenter.getInstance().getOrder();
        // A null order or an empty URL leaves the page blank; the result is then reported as code
        // 11 on back or destroy.
        String url = order != null ? order.getUrl() : null;
        Log.e("fenledor", "pay url: " + url);
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    /**
     * 上报支付结果（主线程），只上报一次
     */
    void reportResult(boolean paid) {
        if (resultReported) return;
        resultReported = true;
        if (paid) {
            ZwSDK.getInstance().onResult(10, "pay success");
        } else {
            ZwSDK.getInstance().onResult(11, "pay fail");
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving by back reports code 11 unless the page has already sent a result.
        reportResult(false);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        reportResult(false);
        super.onDestroy();
    }

    public static class PayJsInterface {
        private final ZwWebPayActivity activity;

        public PayJsInterface(ZwWebPayActivity activity) {
            this.activity = activity;
        }

        /**
         * @param status 1 支付成功，其他 未支付
         */
        @JavascriptInterface
        public void payResult(final int status) {
            Log.e("fenledor", "payResult: " + status);
            // @JavascriptInterface methods run on a WebView background thread, so the report and
            // finish are handed to the main thread here.
            ZwSDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // For example, status 1 gives code 10 "pay success", while status 0 or 2 gives
                    // code 11 "pay fail".
                    activity.reportResult(status == 1);
                    activity.finish();
                }
            });
        }
    }
}
