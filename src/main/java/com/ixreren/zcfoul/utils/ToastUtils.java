/*
 * Thin wrappers over Toast.makeText(...).show(): showToast takes any duration, while the other two
 * fix it to LENGTH_SHORT or LENGTH_LONG, and each shows the toast at once.
 */
package com.ixreren.zcfoul.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    public static void showToast(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    public static void showToastShort(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showToastLong(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
}
