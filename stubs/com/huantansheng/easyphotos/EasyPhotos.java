// Stand-in for the EasyPhotos photo picker library (com.huantansheng.easyphotos), which no registry serves.
// A small replacement: the system camera and the system picture picker.
package com.huantansheng.easyphotos;

import android.app.Activity;

import com.huantansheng.easyphotos.builder.AlbumBuilder;
import com.huantansheng.easyphotos.engine.ImageEngine;

public class EasyPhotos {

    /**
     * Takes one picture with the system camera into the app's external Pictures folder.
     */
    public static AlbumBuilder createCamera(Activity activity, boolean useSystemCamera) {
        return new AlbumBuilder(activity, true);
    }

    /**
     * Picks pictures with the system picker. The system picker shows no camera row and draws its own
     * thumbnails, so showCamera, useWidth and the engine are not used.
     */
    public static AlbumBuilder createAlbum(Activity activity, boolean showCamera, boolean useWidth,
                                           ImageEngine imageEngine) {
        return new AlbumBuilder(activity, false);
    }
}
