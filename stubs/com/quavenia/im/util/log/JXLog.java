// Stand-in for the customer-service IM SDK's logger (not served by any registry).
package com.quavenia.im.util.log;

import android.util.Log;

public class JXLog {

    /** The SDK part a log line comes from. */
    public enum Module {
        mcs
    }

    public static void d(Module module, String tag, String method, String msg) {
        Log.d(tag, "[" + module + "] " + method + ": " + msg);
    }
}
