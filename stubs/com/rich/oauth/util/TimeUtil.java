// Stand-in for the carrier one-tap sign-in SDK (com.rich.oauth), which no registry serves.
package com.rich.oauth.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    /**
     * The current time as yyyyMMddHHmmssSSS (the time stamp that requests sign).
     */
    public static String getTime() {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
    }
}
