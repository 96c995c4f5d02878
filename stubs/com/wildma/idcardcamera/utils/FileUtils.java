// Stand-in for the id-card camera library (com.wildma.idcardcamera), which no registry serves.
package com.wildma.idcardcamera.utils;

import android.content.Context;

import java.io.File;

public class FileUtils {

    /**
     * The camera's picture cache: "idcard" under the app's external cache. Whoever takes the id-card
     * pictures keeps them here.
     */
    public static File getImageCacheDir(Context context) {
        return new File(context.getExternalCacheDir(), "idcard");
    }

    /**
     * Deletes the pictures in the camera's cache folder.
     */
    public static void clearCache(Context context) {
        delete(getImageCacheDir(context));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
