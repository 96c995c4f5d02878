/*
 * Hidden page for switching the environment the app runs against. Each of its six buttons wipes
 * the "HAn" preference store, clears cached files, saves its own env number and restarts the
 * process, so MyApp.onCreate reads that number into Const.ENV on the next start. The numbers are
 * 7, 6, 1, 2, 4 and 3 for wechat_uat, butt, button, button1, button2 and button3.
 */
package com.nornenor.chome.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.nornenor.chome.BaseActivity;
import com.nornenor.chome.R;
import com.nornenor.chome.common.Const;
import com.nornenor.chome.util.CacheUtil;
import com.nornenor.chome.util.DownLoadZipUtil;
import com.nornenor.chome.util.FileUtil;
import com.nornenor.chome.util.ListMoudleInfoSaveUtil;
import com.nornenor.chome.util.LogUtil;
import com.nornenor.chome.util.SPUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.wildma.idcardcamera.utils.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class HideActivity extends BaseActivity {
    TextView button,button1,button2,button3,butt;
    ListMoudleInfoSaveUtil listMoudleInfoSaveUtil;
    Context context;
    TextView wechat_uat;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hide);
        context = this;
        listMoudleInfoSaveUtil = new ListMoudleInfoSaveUtil(this, Const.MY_SHARE);
        wechat_uat = findViewById(R.id.wechat_uat);
        wechat_uat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // clear() must run before put("env"): in the other order the choice just saved
                // would be erased. Clearing also drops stored login data such as the token.
                SPUtils.getInstance("HAn").clear();
                cleanCache();
                SPUtils.getInstance("HAn").put("env",7);
                // Const.ENV still holds the old value here; it changes only when MyApp.onCreate
                // reads "env" after the restart.
                LogUtil.e("ceshdiadisahdiih111   "+Const.ENV);
                restartApp();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        butt = findViewById(R.id.butt);
        butt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SPUtils.getInstance("HAn").clear();
                cleanCache();
                SPUtils.getInstance("HAn").put("env",6);
                LogUtil.e("ceshdiadisahdiih111   "+Const.ENV);
                restartApp();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        button = findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SPUtils.getInstance("HAn").clear();
                cleanCache();
                SPUtils.getInstance("HAn").put("env",1);
                LogUtil.e("ceshdiadisahdiih111   "+Const.ENV);
                restartApp();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        button1 = findViewById(R.id.button1);
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SPUtils.getInstance("HAn").clear();
                cleanCache();
                SPUtils.getInstance("HAn").put("env",2);
                LogUtil.e("ceshdiadisahdiih111   "+Const.ENV);
                restartApp();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        button2 = findViewById(R.id.button2);
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SPUtils.getInstance("HAn").clear();
                cleanCache();
                SPUtils.getInstance("HAn").put("env",4);
                LogUtil.e("ceshdiadisahdiih111   "+Const.ENV);
                restartApp();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        button3 = findViewById(R.id.button3);
        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SPUtils.getInstance("HAn").clear();
                cleanCache();
                SPUtils.getInstance("HAn").put("env",3);
                LogUtil.e("ceshdiadisahdiih111   "+Const.ENV);
                restartApp();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }
    private void dayin() {
        LogUtil.e("ceshdiadisahdiih   "+ Const.ENV);
    }

    /**
     * 清除app缓存
     */
    public void cleanCache() {
        // Deletes the H5 files folder and the app's external Pictures folder, empties caches
        // through two helper classes, measures what remains, logs it as JSON, and then recreates
        // the H5 folder.
        LogUtil.e("haslLogcat:clearCache");
                DownLoadZipUtil.deletefile(new File("/data/data/com.nornenor.chome/files/hasl/H5/"));
                DownLoadZipUtil.deletefile(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.nornenor.chome/files/Pictures/"));
                FileUtils.clearCache(context);
                CacheUtil.clearAllCache(context);
                String cacheSize = null;
                try {
                    // If the size lookup fails, cacheSize stays null and the logged map holds a null
                    // size.
                    cacheSize = CacheUtil.getTotalCacheSize(context);
                } catch (Exception e) {
                    LogUtil.e("haslLogcat e" + e);
                    e.printStackTrace();
                }
                LogUtil.e("haslLogcat json" + cacheSize);

                Map<String, Object> map = new HashMap<>();
                map.put("size", cacheSize);
                // fastjson leaves out null values by default, so when the size lookup failed the
                // message is "{}" rather than {"size":null}.
                String message = JSON.toJSONString(map);
                LogUtil.e("haslLogcat:getCleanSize json" + message);
                // Recreates the same folder deleted at the start of this method, empty.
                FileUtil.makeRootDirectory("/data/data/com.nornenor.chome/files/hasl/H5/");
    }

    private void restartApp(){
        // Written after the button's clear(), so the store starts the next run with an empty token
        // entry rather than none.
        SPUtils.getInstance("HAn").putAndEncrypt(Const.HSAL_TOKEN,"");
        Intent intent=this.getPackageManager().getLaunchIntentForPackage(this.getApplication().getPackageName());
        // The launch intent with CLEAR_TOP is sent before the process is killed, so the app comes
        // back at its entry page and MyApp.onCreate runs again with the new env.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        HideActivity.this.startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

}
