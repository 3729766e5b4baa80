package com.ixreren.zcfoul.utils;

public class SystemUtils {
    //红米手机 (by the stored Build.MODEL)
    public static boolean isRedmi(String phoneName) {
        return phoneName != null && phoneName.toLowerCase().contains("redmi");
    }
}
