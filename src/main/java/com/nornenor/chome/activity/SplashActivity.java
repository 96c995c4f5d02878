/*
 * Splash page that marks first loading in the "HAn" store and sends one asynchronous GET through
 * OkHttpManager. Both callbacks only log, the body on success and the error message on failure,
 * and the page takes no further step on either result.
 */
package com.nornenor.chome.activity;

import android.os.Bundle;

import com.nornenor.chome.BaseActivity;
import com.nornenor.chome.R;
import com.nornenor.chome.common.Const;
import com.nornenor.chome.okhttp.OkHttpManager;
import com.nornenor.chome.util.LogUtil;
import com.nornenor.chome.util.SPUtils;

import java.util.HashMap;
import java.util.Map;

public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Same flag MyApp.onCreate sets at process start; set again each time this page is
        // created.
        SPUtils.getInstance("HAn").put(Const.FIRST_LOADING,true);
        Map<String, String> params = new HashMap<>();
        // The application context is passed, so the manager gets nothing tied to this page's
        // lifetime.
        OkHttpManager.getInstance(getApplicationContext())
                .getAsynHttp(200,
                        new OkHttpManager.HttpCallBack() {
                            @Override
                            public void onResponse(int id, String response) {
                                LogUtil.e("haslLogcat response"+response);
                            }

                            @Override
                            public void onFailure(int id, String error_msg) {
                                LogUtil.e("haslLogcat error"+error_msg);
                            }
                        }, "https://api.example/test");

    }
}
