package com.tencent.qimei.env;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

/**
 * The host app's context and what the SDK reads through it. The host sets instance when it
 * starts the SDK.
 */
public final class AppInfoHolder {
    public static AppInfoHolder instance;

    public final Context context;

    public AppInfoHolder(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * "wifi" or "mobile" for the connected network, empty when there is none.
     */
    public String getNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }
}
