// Stand-in for the EasyPhotos photo picker library (com.huantansheng.easyphotos), which no registry serves.
package com.huantansheng.easyphotos.builder;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Starts the camera or the picker for the caller's request code; the answer comes to the
 * activity's onActivityResult: for the camera the picture is in the file handed to the camera
 * (Pictures/IMG_<time>.jpg under the app's external files), for the picker in the result's data
 * (one picture) or clip data (several).
 */
public class AlbumBuilder {

    private final Activity activity;
    private final boolean camera;
    private String fileProviderAuthority;
    private int count = 1;

    public AlbumBuilder(Activity activity, boolean camera) {
        this.activity = activity;
        this.camera = camera;
    }

    /** The FileProvider authority through which the camera gets its output file. */
    public AlbumBuilder setFileProviderAuthority(String authority) {
        this.fileProviderAuthority = authority;
        return this;
    }

    /** How many pictures may be picked; more than one asks the picker for several. */
    public AlbumBuilder setCount(int count) {
        this.count = count;
        return this;
    }

    public void start(int requestCode) {
        Intent intent;
        if (camera) {
            File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            dir.mkdirs();
            File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
            Uri uri = FileProvider.getUriForFile(activity, fileProviderAuthority, file);
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, count > 1);
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
