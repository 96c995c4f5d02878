/*
 * Checks, through ActivityManager's running-service list, whether a service with a given class
 * name is running. The single instance keeps the application context of the first caller, so
 * contexts passed later are ignored.
 */
package com.nornenor.chome.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * 服务是否在运行
 */
public class ServiceUtil {
    private static ServiceUtil instance;
    private final Context context;

    private ServiceUtil(Context context) {
        this.context = context;
    }

    public static synchronized ServiceUtil getInstance(Context context) {
        if (instance == null) {
            instance = new ServiceUtil(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * @param className 服务的完整类名
     */
    public boolean isServiceAlive(String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every entry, and the class name must match exactly. From
        // Android 8 on, the list holds only the calling app's own services.
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : services) {
            if (info.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }
}
