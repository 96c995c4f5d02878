/*
 * Turns file events in one directory into two listener calls: one when a file is created and one
 * when a file opened for writing is closed. Each call gets the absolute path, built from the
 * watched directory and the event's relative name. ScreenShotFileObserverManager builds and starts
 * one observer per screenshot folder, and the callbacks run on FileObserver's own thread.
 */
package com.nornenor.chome.screen;

import android.os.FileObserver;

import java.io.File;

/**
 * 监听一个截图目录: 新建文件时 beganScreenShot, 文件写完关闭时 finshScreenShot, 参数都是完整路径.
 * 回调在 FileObserver 的后台线程里执行.
 */
public class ScreenShotFileObserver extends FileObserver {

    public interface ScreenShotLister {
        void finshScreenShot(String imagePath);

        void beganScreenShot(String imagePath);
    }

    private final String dirPath;
    private final ScreenShotLister lister;

    public ScreenShotFileObserver(String dirPath, ScreenShotLister lister) {
        super(dirPath, FileObserver.CREATE | FileObserver.CLOSE_WRITE);
        this.dirPath = dirPath;
        this.lister = lister;
    }

    @Override
    public void onEvent(int event, String path) {
        // The system can pass a null path for some events; those events, and any event when there
        // is no listener, are dropped.
        if (path == null || lister == null) {
            return;
        }
        String fullPath = new File(dirPath, path).getAbsolutePath();
        // Masking with ALL_EVENTS strips extra flag bits, such as the directory bit, so a CREATE
        // or CLOSE_WRITE carrying them still matches its case.
        switch (event & FileObserver.ALL_EVENTS) {
            case FileObserver.CREATE:
                lister.beganScreenShot(fullPath);
                break;
            case FileObserver.CLOSE_WRITE:
                lister.finshScreenShot(fullPath);
                break;
            default:
                break;
        }
    }
}
