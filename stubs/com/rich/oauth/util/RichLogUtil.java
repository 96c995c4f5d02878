// Stand-in for the carrier one-tap sign-in SDK (com.rich.oauth), which no registry serves.
package com.rich.oauth.util;

import android.util.Log;

public class RichLogUtil {

    private static final String TAG = "RichAuth";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
