package com.syrotro.gcloud.msdk.popup.utils;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Checks shared by the popup manager and its web page.
 */
public class CommonUtils {
    private static final String[] SYSTEM_SCHEMES = {"http", "https", "tel", "sms", "smsto", "mailto", "geo", "market"};

    /**
     * A config's valid_platform is a comma-separated list of channel ids; empty means every
     * channel.
     */
    public static boolean checkValidPlatform(String validPlatform, int channelID) {
        if (TextUtils.isEmpty(validPlatform)) {
            return true;
        }
        for (String platform : validPlatform.split(",")) {
            if (platform.trim().equals(String.valueOf(channelID))) {
                return true;
            }
        }
        return false;
    }

    /**
     * True for links the system's own apps open (web, phone, mail, maps, store); other schemes are
     * intent URIs.
     */
    public static boolean isSystemScheme(String url) {
        String scheme = TextUtils.isEmpty(url) ? null : Uri.parse(url).getScheme();
        if (scheme == null) {
            return false;
        }
        for (String systemScheme : SYSTEM_SCHEMES) {
            if (systemScheme.equalsIgnoreCase(scheme)) {
                return true;
            }
        }
        return false;
    }
}
