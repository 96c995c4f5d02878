/*
 * Small file helpers: a path's extension, directory creation, recursive byte totals and a readable
 * size text. getFileSizes sums file lengths through getFileSize, and FormetFileSize turns a total
 * into the text CacheUtil shows.
 */
package com.nornenor.chome.util;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 文件工具: 后缀, 建目录, 文件/目录大小及其显示文本.
 */
public class FileUtil {

    /**
     * 文件后缀 (不含点); null 或没有后缀时返回 "".
     */
    public static String getFileSuffix(String path) {
        if (path == null) {
            return "";
        }
        // Cutting at the last slash first keeps a dot in a directory name from counting as the
        // extension. So "a.b/c" gives "", "x/photo.jpg" gives "jpg", and a trailing dot as in "f."
        // gives "".
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return "";
        }
        return name.substring(dot + 1);
    }

    /**
     * 建目录 (含上级目录)
     */
    public static void makeRootDirectory(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * 目录下所有文件的大小 (字节)
     */
    public static long getFileSizes(File dir) throws Exception {
        long size = 0;
        // Counts only file lengths, reached by recursion; directories themselves add nothing. A
        // missing or unreadable directory lists null and counts as 0.
        File[] files = dir.listFiles();
        if (files == null) {
            return 0;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                size += getFileSizes(file);
            } else {
                size += getFileSize(file);
            }
        }
        return size;
    }

    /**
     * 单个文件的大小 (字节), 不存在时为 0
     */
    public static long getFileSize(File file) throws Exception {
        if (file.exists()) {
            return file.length();
        }
        return 0;
    }

    /**
     * 字节数转成 B / KB / MB / GB 文本
     */
    public static String FormetFileSize(long fileS) {
        // Each unit starts at 1024 times the one before. For example, 1536 bytes gives "1.50KB"
        // and 1024 gives "1.00KB". A value just under a boundary can round up, so 1048575 bytes
        // gives "1024.00KB".
        DecimalFormat df = new DecimalFormat("#.00");
        if (fileS == 0) {
            return "0B";
        }
        if (fileS < 1024) {
            return fileS + "B";
        } else if (fileS < 1048576) {
            return df.format((double) fileS / 1024) + "KB";
        } else if (fileS < 1073741824) {
            return df.format((double) fileS / 1048576) + "MB";
        } else {
            return df.format((double) fileS / 1073741824) + "GB";
        }
    }
}
