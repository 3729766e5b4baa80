/*
 * Returns the current display size in pixels from the context's resources; the values follow the
 * current orientation.
 */
package com.ixreren.zcfoul.utils;

import android.content.Context;

public class ScreenUtils {
    //屏幕宽度(px)
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    //屏幕高度(px)
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
