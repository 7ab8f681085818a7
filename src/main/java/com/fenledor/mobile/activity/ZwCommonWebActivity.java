/*
 * Shows one web page in a WebView under a title bar. The page comes from the url extra and the
 * title from title_text, and the back icon just closes the screen.
 */
package com.fenledor.mobile.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenledor.mobile.utils.ZwUtils;

/**
 * 通用网页界面（协议、客服、VIP验证）
 */
public class ZwCommonWebActivity extends Activity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ZwUtils.addRInfo("layout", "fenledor_activity_web"));
        ImageView ivBack = findViewById(ZwUtils.addRInfo("id", "fenledor_iv_web_back"));
        TextView tvTitle = findViewById(ZwUtils.addRInfo("id", "fenledor_tv_web_title"));
        // Views are looked up by resource name through ZwUtils.addRInfo, so the
        // fenledor_activity_web layout must declare these IDs.
        webView = findViewById(ZwUtils.addRInfo("id", "fenledor_wv_web"));

        String url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title_text");
        // A missing title shows as empty text rather than "null".
        tvTitle.setText(TextUtils.isEmpty(title) ? "" : title);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        Log.e("fenledor", "web url: " + url);
        // With no url extra the WebView stays blank.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }
}
