/*
 * Image helpers and a file logger. createImageUri inserts a new JPEG row into external MediaStore
 * images. compressByQuality can first halve a wide bitmap, then lowers JPEG quality until the
 * output fits a size limit, writes it to disk and recycles the bitmap it compressed.
 * readPictureDegree turns EXIF orientation into degrees, which rotateImageView then applies.
 * printLog appends timestamped lines to a monthly file through the shared static mWriter, which
 * stays open until closeLogWriter; printLog2 and printLogForTest are wrappers around it.
 */
package com.quavenia.ui.utils;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CommonUtil {
    /**
     * The display name is the current time in milliseconds. RELATIVE_PATH only exists from Android
     * Q, so older versions leave the folder to MediaStore. The returned Uri is whatever insert
     * gives back.
     */
    public static Uri createImageUri(Context context){
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, String.valueOf(System.currentTimeMillis()));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        }
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/JPEG");
        return context.getContentResolver().insert(MediaStore.Images.Media.getContentUri("external"), values);
    }

    /**
     * 质量压缩
     */
    public static File compressByQuality(Bitmap image, int maxQuality, int maxKilobyte, String path, String name, boolean isCompressTwice) {
        LogUtils.d("testLog", "compress pic, bitmap size："+image.getByteCount()/1024+"KB");
        // Halving only applies when isCompressTwice is set and the width is at least 1500; for
        // example 3000x4000 becomes 1500x2000, a quarter of the pixels. After this, image refers
        // to the scaled copy.
        if(isCompressTwice && image.getWidth() >= 1500){
            image = Bitmap.createScaledBitmap(image,image.getWidth()/2,image.getHeight()/2,true);
            LogUtils.d("testLog", "compress pic, bitmap size："+image.getByteCount()/1024+"KB");
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = maxQuality;
        image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // Size is taken from the encoded JPEG bytes, not from the bitmap's pixel memory logged
        // above.
        long length = baos.toByteArray().length;
        LogUtils.d("testLog", "compress pic, bos size："+length/1024+"KB");
        // Quality drops by 5 per pass until the output fits maxKilobyte, counted in whole KB by
        // integer division. For example, maxQuality 90 takes 85, 80 and so on. A limit that can't
        // be reached ends the loop once quality is below 5, so it never goes under 0.
        while (length / 1024 > maxKilobyte && quality >= 5) {
            baos.reset();
            quality -= 5;
            image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            length = baos.toByteArray().length;
            LogUtils.d("testLog", "compress pic, bos size："+length/1024+"KB");
        }
        // path and name are joined with no separator, so path must end with one; for example
        // "/sdcard/img/" + "a.jpg".
        File targetFile = new File( path + name);
        File parentDir = targetFile.getParentFile();
        // Missing directories are made first because FileOutputStream cannot create them.
        if (!parentDir.exists()) {
            parentDir.mkdirs();
        }

        FileOutputStream fos = null;
        // Write and close errors are only printed; targetFile is returned either way.
        try {
            fos = new FileOutputStream(targetFile);
            try {
                fos.write(baos.toByteArray());
                fos.flush();
            } catch (IOException e) {
                e.printStackTrace();

            }
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // This recycles whichever bitmap was compressed. Without scaling that is the caller's
        // bitmap; with scaling it is the scaled copy, and the caller's original is left alone.
        recycleBitmap(image);
        return  targetFile;
    }

    /**
     * Null arrays, null entries and bitmaps already recycled are skipped, so repeated calls are
     * harmless.
     */
    public static void recycleBitmap(Bitmap...bitmaps) {
        if (bitmaps==null) {
            return;
        }
        for (Bitmap bm : bitmaps) {
            if (null != bm && !bm.isRecycled()) {
                bm.recycle();
            }
        }
    }

    /**
     * 读取图片旋转角度信息
     * @param path
     * @return
     */
    public static int readPictureDegree(String path) {
        // Only the three plain rotations map to degrees; normal, flipped, unknown orientations and
        // unreadable files all give 0.
        int degree = 0;
        try {
            //获取图像的Exif信息
            ExifInterface exifInterface = new ExifInterface(path);
            //获取图像旋转方向属性值
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION
                    , ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.d("log_tag","degree: "+degree);
        return degree;

    }

    /**
     * 使图片旋转指定度数
     * @param degree
     * @param bitmap
     * @return
     */
    public static Bitmap rotateImageView(int degree, Bitmap bitmap) {
        // 旋转图片 动作
        Matrix matrix = new Matrix();
        // createBitmap fits the output to the rotated bounds, so a 90-degree turn of 400x300
        // yields 300x400. The input bitmap is not recycled here.
        matrix.postRotate(degree);

        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth()
                , bitmap.getHeight(), matrix, true);
        return rotatedBitmap;
    }

    /**
     * 记录日志到SD卡
     * @param logStr
     */
    public static BufferedWriter mWriter;
    /**
     * The file name comes from the current year and month, but mWriter keeps the path it was
     * opened with until closeLogWriter clears it.
     */
    public static synchronized void printLog(String logStr){
        SimpleDateFormat sdf= new SimpleDateFormat("[yy-MM-dd HH:mm:ss]: ");
        String monthStr = new SimpleDateFormat("yyyy年MM月").format(new Date());
        String storePath = Environment.getExternalStorageDirectory()+ "/保险日志log"+ File.separator + monthStr + " 示例公司日志.txt";

        File f = new File(storePath);
        // If the file cannot be created, the entry is dropped and the method returns.
        if(!f.exists()) {
            //先得到文件的上级目录，并创建上级目录，在创建文件
            File dir = f.getParentFile();
            if(!dir.exists()){
                dir.mkdirs();
            }
            try {
                f.createNewFile();//创建文件
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        }
        try {
            // 打开一个写文件器FileWriter
            if (mWriter == null) {
                mWriter = new BufferedWriter(new FileWriter(storePath, true));

                String str = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss").format(new Date());
                mWriter.write("\n\n");
                mWriter.write("日期："+str);
                mWriter.write("\n");
            }

            mWriter.write("\n");
            mWriter.write(sdf.format(new Date()));
            mWriter.write(""+logStr);
            mWriter.write("\n");
            // Flushing after each entry puts it on disk without closing the shared writer.
            mWriter.flush();

        } catch (IOException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭文件写入器，同时将其置为空
     */
    public static synchronized void closeLogWriter(){
        // mWriter is set to null only after a successful close; the next printLog then reopens the
        // file and writes a new header.
        if (mWriter != null) {
            try {
                mWriter.close();
                mWriter = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Each call starts its own thread; printLog takes turns on the shared mWriter, so lines from
     * calls at the same time don't mix.
     */
    public static void printLog2(String logStr){
        // Each call runs on its own thread, so entries may reach the file in a different order
        // from the calls.
        new Thread(new Runnable() {
            @Override
            public void run() {
                printLog(logStr);
            }
        }).start();
    }

    public static void printLogForTest(String logStr){
        // With the constant false, calls here write nothing.
        if (Constants.SWITCH_OUTPUT_LOG_FOR_TEST){
            printLog(logStr);
        }
    }
}
