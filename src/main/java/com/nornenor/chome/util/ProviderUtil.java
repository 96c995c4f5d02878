/*
 * Builds the FileProvider authority by appending ".provider" to this app's package name.
 */
package com.nornenor.chome.util;

import android.content.Context;

public class ProviderUtil {

    public static String getFileProviderName(Context context) {
        return context.getPackageName() + ".provider";
    }
}
