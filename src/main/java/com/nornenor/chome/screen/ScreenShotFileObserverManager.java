/*
 * Watches the DCIM and Pictures screenshot folders under external storage, with one
 * ScreenShotFileObserver per folder, all reporting to the same listener. Registering creates any
 * missing folder, starts the observers and keeps them in the list. Unregistering stops every kept
 * observer and empties the list. Registering twice without unregistering leaves both sets running.
 */
package com.nornenor.chome.screen;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 监听系统截图目录 (外部存储下的 DCIM/Screenshots 和 Pictures/Screenshots).
 */
public class ScreenShotFileObserverManager {

    /**
     * Keeps the started observers referenced so they can be stopped later; a FileObserver that is
     * garbage collected stops sending events.
     */
    private final List<ScreenShotFileObserver> observers = new ArrayList<>();

    public void registerScreenShotFileObserver(ScreenShotFileObserver.ScreenShotLister lister) {
        File root = Environment.getExternalStorageDirectory();
        String[] dirs = {
                new File(root, Environment.DIRECTORY_DCIM + "/Screenshots").getAbsolutePath(),
                new File(root, Environment.DIRECTORY_PICTURES + "/Screenshots").getAbsolutePath()
        };
        for (String dir : dirs) {
            // 目录还没有时先建好, 否则收不到第一张截图
            new File(dir).mkdirs();
            ScreenShotFileObserver observer = new ScreenShotFileObserver(dir, lister);
            observer.startWatching();
            observers.add(observer);
        }
    }

    public void unregisteScreenShotFileObserver() {
        for (ScreenShotFileObserver observer : observers) {
            observer.stopWatching();
        }
        observers.clear();
    }
}
