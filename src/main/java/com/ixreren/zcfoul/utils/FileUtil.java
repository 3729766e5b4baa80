/*
 * Reports whether external storage is mounted read-write; read-only media gives false.
 */
package com.ixreren.zcfoul.utils;

import android.os.Environment;

public class FileUtil {
    //存储卡是否可用
    public static boolean hasSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
