/*
 * Opens the intent's url extra in a WebView with JavaScript and DOM storage on, under a title bar
 * filled from the title extra. Subclasses change only the inflated layout, through layoutId(),
 * which onCreate uses. The back key walks the WebView's history before it leaves the screen.
 */
package com.nornenor.chome.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.nornenor.chome.BaseActivity;
import com.nornenor.chome.R;
import com.nornenor.chome.util.LogUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

/**
 * 带标题的网页: 协议、外部链接 (H5Js.accessLink, extra accessLink) 和消息详情.
 */
public class OpenPolicyHaveTitleActivity extends BaseActivity {
    WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before any content is added, which is why it comes ahead
        // of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(layoutId());
        String url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");
        LogUtil.e("haslLogcat OpenPolicyHaveTitleActivity " + getIntent().getStringExtra("accessLink") + " " + url);

        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(title);
        webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView, so onBackPressed has
        // history to step back through.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
        SensorsDataAutoTrackHelper.loadUrl2(webView, url);
    }

    /** AccessLinkShareActivity 用带分享按钮的布局 */
    protected int layoutId() {
        return R.layout.activity_open_policy_have_title;
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
