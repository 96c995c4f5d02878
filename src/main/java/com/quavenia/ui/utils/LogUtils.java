/*
 * Level-gated wrappers over android.util.Log. Each method prints only when the current level is at
 * least its own threshold, and adds logTag before the message. For example, at level INFO (2), i,
 * w and e print, while d and v do not.
 */
package com.quavenia.ui.utils;

import android.util.Log;

import com.quavenia.ui.BuildConfig;

public class LogUtils {
    public static final int LOG_LEVEL_NONE = 0;
    public static final int LOG_LEVEL_DEBUG = 1;
    public static final int LOG_LEVEL_INFO = 2;
    public static final int LOG_LEVEL_WARN = 3;
    public static final int LOG_LEVEL_ERROR = 4;
    public static final int LOG_LEVEL_ALL = 5;

    /**
     * Debug builds start at ALL and release builds at NONE, so nothing prints in release unless
     * setLogLevel raises the level.
     */
    private static int mLogLevel = BuildConfig.DEBUG ? LOG_LEVEL_ALL : LOG_LEVEL_NONE;
    public static final String logTag = "LogUtil ";

    /**
     * 获取log等级
     *
     * @return int log等级
     */
    public static int getLogLevel() {
        return mLogLevel;
    }

    /**
     * 设置log等级
     * @param level 等级值
     */
    public static void setLogLevel(int level) {
        LogUtils.mLogLevel = level;
    }

    public static void d(String tag, String msg) {
        if (getLogLevel() >= LOG_LEVEL_DEBUG) {
            Log.d(tag, logTag + msg);
        }
    }

    public static void i(String tag, String msg) {
        if (getLogLevel() >= LOG_LEVEL_INFO) {
            Log.i(tag, logTag + msg);
        }
    }

    public static void w(String tag, String msg) {
        if (getLogLevel() >= LOG_LEVEL_WARN) {
            Log.w(tag, logTag + msg);
        }
    }

    public static void e(String tag, String msg) {
        if (getLogLevel() >= LOG_LEVEL_ERROR) {
            Log.e(tag, logTag + msg);
        }
    }

    public static void v(String tag, String msg) {
        // Verbose needs the top level, ALL (5).
        if (getLogLevel() >= LOG_LEVEL_ALL) {
            Log.v(tag, logTag + msg);
        }
    }
}
