package com.tencent.gcloud.gpm.gem.base.utils;

import android.content.Context;

import com.tencent.gcloud.dolphin.ApkChannelUtilNew;

/**
 * Channel of the installed package, as written into the apk; "" when it has none.
 */
public class AppInfoHelper {

    public static String getTdmChannelId(Context context) {
        try {
            String channel = ApkChannelUtilNew.readChannel(context.getApplicationInfo().sourceDir);
            return channel == null ? "" : channel;
        } catch (Throwable e) {
            return "";
        }
    }
}
