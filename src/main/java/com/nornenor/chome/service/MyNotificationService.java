package com.nornenor.chome.service;

import android.content.Intent;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.nornenor.chome.util.ServiceUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Uses notification events as triggers to check whether MainService is running and start it if
 * not.
 */
public class MyNotificationService extends NotificationListenerService {

    public static final String MAIN_SERVICE = "com.nornenor.chome.service.MainService";
    private ServiceUtil serviceUtil;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before startAppProtectService, whose timer task reads it.
        serviceUtil = ServiceUtil.getInstance(this);
        startAppProtectService();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        startAppProtectService();
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        startAppProtectService();
    }

    private Timer timer;

    /**
     * Each call starts the check again on a new timer, in place of the one before: first check
     * after 1000 ms, then every 10000 ms.
     */
    private void startAppProtectService() {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Looks up the service by the MAIN_SERVICE name string, the MainService class
                // started below.
                final boolean serviceAlive = serviceUtil.isServiceAlive(MAIN_SERVICE);
                if (!serviceAlive) {
                    System.out.println("检测到MainService不存在.....");
                    startService(new Intent(MyNotificationService.this, MainService.class));
                }

            }
        }, 1000, 10000);
    }

}
