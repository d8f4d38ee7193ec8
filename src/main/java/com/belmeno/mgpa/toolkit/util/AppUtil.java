package com.belmeno.mgpa.toolkit.util;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.io.File;

/**
 * The host app as the TGPA modules see it: its context, package, version, manifest meta-data and
 * external files directory. init must run before the other calls.
 */
public class AppUtil {
    private static Context sContext;

    public static void init(Context context) {
        if (context != null) {
            sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public static Context getAppContext() {
        return sContext;
    }

    public static String getGamePackageName() {
        return sContext == null ? "" : sContext.getPackageName();
    }

    public static String getAPPVersionName() {
        return DeviceUtil.getAPPVersionName(sContext, getGamePackageName());
    }

    public static long getAPPVersionCode() {
        return DeviceUtil.getAPPVersionCode(sContext, getGamePackageName());
    }

    /** The app's external files directory, or its internal files directory when there is none. */
    public static File getAppExFilesDir() {
        if (sContext == null) {
            return null;
        }
        File dir = sContext.getExternalFilesDir(null);
        return dir != null ? dir : sContext.getFilesDir();
    }

    /** A manifest meta-data value of the application as text, or null when it is absent. */
    public static String getMetaString(String key) {
        try {
            ApplicationInfo info = sContext.getPackageManager()
                    .getApplicationInfo(sContext.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            Object value = meta == null ? null : meta.get(key);
            return value == null ? null : String.valueOf(value);
        } catch (Exception e) {
            return null;
        }
    }

    /** True when this process is the app's main process, whose name is the package name. */
    public static boolean isMainProcess() {
        String process = Application.getProcessName();
        return process == null || process.equals(getGamePackageName());
    }
}
