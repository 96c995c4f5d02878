package com.nornenor.chome.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.nornenor.chome.BaseActivity;
import com.nornenor.chome.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

/**
 * 带标题和分享按钮的网页 (H5Js.accessLinkShareView): 分享按钮把 shareLink 分享给微信好友.
 */
public class AccessLinkShareActivity extends BaseActivity {
    WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_access_link_share);
        final String url = getIntent().getStringExtra("url");
        final String shareCount = getIntent().getStringExtra("shareCount");
        final String shareTitle = getIntent().getStringExtra("shareTitle");
        final String shareLink = getIntent().getStringExtra("shareLink");
        final String shareImg = getIntent().getStringExtra("shareImg");

        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(getIntent().getStringExtra("title"));
        findViewById(R.id.tv_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebviewNoTitleActivity.shareWebpage(AccessLinkShareActivity.this, shareLink, shareTitle,
                        shareCount, shareImg, SendMessageToWX.Req.WXSceneSession);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
        SensorsDataAutoTrackHelper.loadUrl2(webView, url);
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
