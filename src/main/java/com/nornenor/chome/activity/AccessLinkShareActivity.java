/*
 * Shows a titled web page whose layout adds a share button, and shares the page named in the
 * intent extras to a WeChat chat when that button is tapped.
 */
package com.nornenor.chome.activity;

import android.os.Bundle;
import android.view.View;

import com.nornenor.chome.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

/**
 * 带标题和分享按钮的网页 (H5Js.accessLinkShareView): 分享按钮把 shareLink 分享给微信好友.
 */
public class AccessLinkShareActivity extends OpenPolicyHaveTitleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String shareCount = getIntent().getStringExtra("shareCount");
        final String shareTitle = getIntent().getStringExtra("shareTitle");
        final String shareLink = getIntent().getStringExtra("shareLink");
        final String shareImg = getIntent().getStringExtra("shareImg");
        // The button can be found only after super.onCreate has inflated layoutId(), which this
        // class overrides. shareCount becomes the message description, and an empty or missing
        // shareImg sends the share without a thumbnail.
        findViewById(R.id.tv_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebviewNoTitleActivity.shareWebpage(AccessLinkShareActivity.this, shareLink, shareTitle,
                        shareCount, shareImg, SendMessageToWX.Req.WXSceneSession);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_access_link_share;
    }
}
