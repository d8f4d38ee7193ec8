package com.tencent.qimei.env;

/**
 * The host app's version name, read once and shared by all app keys.
 */
public abstract class AppVersionCache {
    public static String appVersion;

    /**
     * Empty when the package cannot be read.
     */
    public static String loadAppVersion() {
        try {
            android.content.Context context = AppInfoHolder.instance.context;
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }
}
