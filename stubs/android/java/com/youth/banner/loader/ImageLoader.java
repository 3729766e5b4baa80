// Stand-in for youth Banner 1.4's ImageLoader (com.youth.banner.loader), written from this app's
// calls: the app's subclass puts one banner image, given by its path, into an ImageView.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {

    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
