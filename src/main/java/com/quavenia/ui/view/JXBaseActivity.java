package com.quavenia.ui.view;

import android.app.Activity;
import android.os.Bundle;

import com.quavenia.im.chat.manager.JXImManager;
import com.quavenia.ui.R;

/**
 * Base of the customer-service screens: makes sure the IM SDK is started with the app's key
 * before a screen uses it.
 */
public class JXBaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JXImManager.getInstance().init(this, getString(R.string.jx_app_key));
    }
}
