/*
 * Writes error-level log lines under one fixed tag; String.valueOf logs a null message as "null".
 */
package com.nornenor.chome.util;

import android.util.Log;

/**
 * 日志输出 (android Log).
 */
public class LogUtil {
    private static final String TAG = "chome";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
