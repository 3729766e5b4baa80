// Stand-in for Umeng share's UMImage (com.umeng.socialize.media), written from this app's calls:
// an image from the app's resources, used as a share thumbnail.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {
    /** The format the thumbnail is compressed in when shared. */
    public Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;

    public UMImage(Context context, int resId) {
    }
}
