/*
 * A started-only Android service that logs its creation and passes each start command to the
 * Sensors Analytics push tracking helper; onBind returns null, so clients cannot bind to it.
 */
package com.nornenor.chome.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

public class MainService extends Service {

    public MainService() {
    }

    @Override
    public void onCreate() {
        Log.i("MainService", "MainService服务启动---->>>> ");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Hands the start intent, flags and id to the analytics SDK before the base class computes
        // the return value.
        PushAutoTrackHelper.onServiceStartCommand(this, intent, flags, startId);

        return super.onStartCommand(intent, Service.START_STICKY, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
