/*
 * Downloads an H5 module zip with OkHttp, unpacks it into files/hasl/H5/<filePath>/, and then
 * posts an EventBus event of type "downloadMoudle" carrying the page url on the main thread. After
 * unpacking, a ".zipurl" record holding the zip's URL is written into the module directory.
 * isExistZipDeFile scans these records to tell whether a URL has already been unpacked. deletefile
 * is the shared recursive delete, also used by CacheUtil, and copy is the shared stream pump.
 */
package com.nornenor.chome.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.nornenor.chome.MyApp;
import com.nornenor.chome.bean.EvenBean;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

/**
 * H5 模块 zip: 下载后解压到 files/hasl/H5/&lt;模块目录&gt;/, 再发 "downloadMoudle" 事件让容器加载页面.
 * 解压好的目录里有一个记录 zip 地址的文件, isExistZipDeFile 靠它判断某个 zip 是否已解压.
 */
public class DownLoadZipUtil {

    /**
     * Module directories sit under this path inside the app's files directory, while the
     * downloaded zip itself is written one level up, in files/hasl.
     */
    private static final String H5_DIR = "hasl/H5";
    // 记录解压来源 zip 地址的文件
    private static final String ZIP_URL_FILE = ".zipurl";

    /**
     * All downloads share one client, so they reuse its connection pool and dispatcher threads.
     */
    private static final OkHttpClient okHttpClient = new OkHttpClient();

    /**
     * 删除文件或目录 (连同目录本身)
     */
    public static void deletefile(File file) {
        // Children go first because File.delete only removes empty directories; a failed delete is
        // ignored.
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File child : files) {
                    deletefile(child);
                }
            }
        }
        file.delete();
    }

    /**
     * 这个 zip 地址的模块是否已经下载解压好
     */
    public static boolean isExistZipDeFile(String zipUrl) {
        // Checks only the direct children of the H5 directory. listFiles gives null when that
        // directory doesn't exist yet, and the method then returns false.
        File[] dirs = new File(MyApp.context.getFilesDir(), H5_DIR).listFiles();
        if (dirs == null || zipUrl == null) {
            return false;
        }
        for (File dir : dirs) {
            File record = new File(dir, ZIP_URL_FILE);
            // The record must equal the URL exactly. readText returns null when it can't read the
            // file, and null never matches.
            if (record.isFile() && zipUrl.equals(readText(record))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 下载模块 zip 并解压, 完成后发 "downloadMoudle" 事件 (data 为 url)
     *
     * @param jsonObject moduleURL: zip 地址, filePath: 模块目录名, url: 解压后要打开的页面
     */
    public static void doDownLoadWork(Context context, JSONObject jsonObject) {
        // The fields and filesDir are read up front so the background callback can capture them as
        // finals.
        final String moduleURL = jsonObject.getString("moduleURL");
        final String filePath = jsonObject.getString("filePath");
        final String url = jsonObject.getString("url");
        final File filesDir = context.getFilesDir();
        LogUtil.e("DownLoadZipUtil download " + moduleURL);
        Request request = new Request.Builder().url(moduleURL).build();
        // enqueue runs the callbacks on an OkHttp background thread, so the file work below stays
        // off the main thread. A failed request is only logged and posts no event.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.e("DownLoadZipUtil download failed " + moduleURL + " " + e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        LogUtil.e("DownLoadZipUtil download failed " + moduleURL + " HTTP " + response.code());
                        return;
                    }
                    // For example, filePath "news" downloads to files/hasl/news.zip and unpacks to
                    // files/hasl/H5/news/.
                    File zipFile = new File(filesDir, "hasl/" + filePath + ".zip");
                    zipFile.getParentFile().mkdirs();
                    InputStream in = response.body().byteStream();
                    OutputStream out = new FileOutputStream(zipFile);
                    try {
                        copy(in, out);
                    } finally {
                        out.close();
                    }

                    File moduleDir = new File(filesDir, H5_DIR + "/" + filePath);
                    // The old module directory is removed first, so files missing from the new zip
                    // don't survive. The record is written only after unzip returns, so a failed
                    // unpack leaves no record and isExistZipDeFile keeps answering false.
                    deletefile(moduleDir);
                    unzip(zipFile, moduleDir);
                    writeText(new File(moduleDir, ZIP_URL_FILE), moduleURL);
                    zipFile.delete();
                    LogUtil.e("DownLoadZipUtil unzipped " + moduleDir);
                } catch (IOException e) {
                    LogUtil.e("DownLoadZipUtil unzip failed " + moduleURL + " " + e);
                    return;
                } finally {
                    response.close();
                }

                // Posting through the main looper means subscribers using EventBus's default
                // posting mode receive the event on the main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        EvenBean evenBean = new EvenBean();
                        evenBean.setType("downloadMoudle");
                        evenBean.setData(url);
                        EventBus.getDefault().post(evenBean);
                    }
                });
            }
        });
    }

    private static void unzip(File zipFile, File targetDir) throws IOException {
        // Entry names resolve relative to targetDir. Parent directories are created for every file
        // entry, since a zip need not list a directory entry before its files.
        targetDir.mkdirs();
        ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFile));
        try {
            ZipEntry entry;
            while ((entry = zin.getNextEntry()) != null) {
                File file = new File(targetDir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    file.getParentFile().mkdirs();
                    OutputStream out = new FileOutputStream(file);
                    try {
                        // copy stops at the end of the current entry because ZipInputStream
                        // returns -1 there. Only out is closed, so zin stays open for the next
                        // entry.
                        copy(zin, out);
                    } finally {
                        out.close();
                    }
                }
                zin.closeEntry();
            }
        } finally {
            zin.close();
        }
    }

    /**
     * Moves data in 8 KB chunks until end of stream; neither stream is closed here, so closing is
     * left to the callers.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }

    private static void writeText(File file, String text) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } finally {
            out.close();
        }
    }

    /**
     * Reads the whole file as UTF-8 and returns null on any IO error instead of throwing.
     */
    private static String readText(File file) {
        try {
            InputStream in = new FileInputStream(file);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                copy(in, out);
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }
}
