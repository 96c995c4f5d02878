/*
 * Page with three buttons, start, close and check, that share one click handler. That handler only
 * reports the click to the analytics SDK, so none of the buttons changes state or opens anything.
 */
package com.nornenor.chome.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.nornenor.chome.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

public class ShanYanActivity extends Activity implements View.OnClickListener {
    TextView button_start,button_close,button_check;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shan_yan);
        button_start = findViewById(R.id.button_start);
        button_start.setOnClickListener(this);
        button_close = findViewById(R.id.button_close);
        button_close.setOnClickListener(this);
        button_check = findViewById(R.id.button_check);
        button_check.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The same call runs for all three ids; nothing branches on v.getId().
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Each new intent is passed to the analytics push helper after the default handling.
        PushAutoTrackHelper.onNewIntent(this,intent);
    }
}
