// Stand-in for Umeng share's UMImage (com.umeng.socialize.media), written from this app's calls:
// an image from the app's resources, used as a share thumbnail.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {
    /** The format the thumbnail is compressed in when shared. */
    public Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;

    private final int resId;

    public UMImage(Context context, int resId) {
        this.resId = resId;
    }

    /** Stand-in only, for tests: the drawable resource id of the image. */
    public int getResId() {
        return resId;
    }
}
