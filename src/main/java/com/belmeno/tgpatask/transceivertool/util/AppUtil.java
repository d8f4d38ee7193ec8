package com.belmeno.tgpatask.transceivertool.util;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * The game's package name and version, read once at init.
 */
public class AppUtil {
    private static String packageName = "";
    private static String versionName = "";
    private static long versionCode = 0;

    public static void init(Context context) {
        packageName = context.getPackageName();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            versionName = info.versionName;
            versionCode = info.getLongVersionCode();
        } catch (Exception e) {
            LogUtil.e("TGPATask", e.toString());
        }
    }

    public static String getGamePackageName() {
        return packageName;
    }

    public static String getAPPVersionName() {
        return versionName;
    }

    public static long getAPPVersionCode() {
        return versionCode;
    }
}
