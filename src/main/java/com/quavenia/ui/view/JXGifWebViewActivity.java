/*
 * Shows an animated image in a WebView. The URL comes from the "gifUrl" extra; a value not
 * starting with "http" is treated as a path on a fixed host.
 */
package com.quavenia.ui.view;

import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

import com.quavenia.ui.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class JXGifWebViewActivity extends JXBaseActivity {

    public WebView webView ;
    public String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content view is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jx_activity_web_view);
        webView  = findViewById(R.id.wv_gif);

        url=getIntent().getStringExtra("gifUrl");
        // For example, "/a.gif" becomes the fixed host followed by "/a.gif".
        if (!url.startsWith("http")) {
            url = "http://robot.example"+url;
        }
        webView.loadUrl(url);

        SensorsDataAutoTrackHelper.loadUrl2(webView, url);

    }

}
