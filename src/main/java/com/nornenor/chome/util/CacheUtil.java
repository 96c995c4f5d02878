/*
 * Measures and empties the app's internal cache directory, plus its external cache directory when
 * external storage is mounted. Sizes come from FileUtil's recursive sum and are formatted by
 * FileUtil.FormetFileSize. Clearing deletes each child of both directories through
 * DownLoadZipUtil.deletefile but keeps the directories themselves.
 */
package com.nornenor.chome.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 应用缓存 (内部 cache 目录和外部 cache 目录): 大小文本与清除.
 */
public class CacheUtil {

    /**
     * 缓存总大小, 如 "1.25MB"
     */
    public static String getTotalCacheSize(Context context) throws Exception {
        // For example, 1,048,576 internal bytes plus 262,144 external bytes makes 1,310,720, which
        // is shown as "1.25MB".
        long cacheSize = FileUtil.getFileSizes(context.getCacheDir());
        File externalCacheDir = externalCacheDir(context);
        if (externalCacheDir != null) {
            cacheSize += FileUtil.getFileSizes(externalCacheDir);
        }
        return FileUtil.FormetFileSize(cacheSize);
    }

    /**
     * 清除缓存目录里的所有内容
     */
    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        File externalCacheDir = externalCacheDir(context);
        if (externalCacheDir != null) {
            deleteContents(externalCacheDir);
        }
    }

    /**
     * Returns null unless external storage is mounted. getExternalCacheDir can also return null,
     * and both callers handle null by skipping the external directory.
     */
    private static File externalCacheDir(Context context) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return context.getExternalCacheDir();
        }
        return null;
    }

    private static void deleteContents(File dir) {
        // Only the children are deleted, so the cache directory itself remains. listFiles gives
        // null for a missing or unreadable directory, which means nothing is deleted.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            DownLoadZipUtil.deletefile(file);
        }
    }
}
