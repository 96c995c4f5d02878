/*
 * Pins a Resources object's density to the device's stable density, undoing the user's
 * display-size setting for it on Android N and later. Older versions are left as they are.
 */
package com.nornenor.chome.util;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * 显示尺寸
 */
public class DisplayUtil {

    /**
     * 不跟随系统"显示大小"设置: 把密度改回设备出厂的密度
     */
    public static void disabledDisplayDpiChange(Resources res) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Works on a copy, so the change takes effect only through updateConfiguration
            // together with the current metrics.
            Configuration configuration = new Configuration(res.getConfiguration());
            configuration.densityDpi = DisplayMetrics.DENSITY_DEVICE_STABLE;
            res.updateConfiguration(configuration, res.getDisplayMetrics());
        }
    }
}
