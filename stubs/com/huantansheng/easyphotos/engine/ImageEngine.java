// Stand-in for the EasyPhotos photo picker library (com.huantansheng.easyphotos), which no registry serves.
package com.huantansheng.easyphotos.engine;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

/**
 * How the picker's pictures are drawn; the app gives its own (GlideEngine).
 */
public interface ImageEngine {

    void loadPhoto(Context context, Uri uri, ImageView imageView);
}
