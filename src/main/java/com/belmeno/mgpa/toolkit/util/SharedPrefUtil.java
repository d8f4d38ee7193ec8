package com.belmeno.mgpa.toolkit.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values in the "tgpa" preferences of the app (MSDK reads its "XID" there too). Without an
 * app context, get returns the default and put does nothing.
 */
public class SharedPrefUtil {
    private static final String NAME = "tgpa";

    private static SharedPreferences prefs() {
        Context context = AppUtil.getAppContext();
        return context == null ? null : context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String get(String key, String defValue) {
        SharedPreferences sp = prefs();
        return sp == null ? defValue : sp.getString(key, defValue);
    }

    public static void put(String key, String value) {
        SharedPreferences sp = prefs();
        if (sp != null) {
            sp.edit().putString(key, value).apply();
        }
    }

    public static boolean putCommit(String key, String value) {
        SharedPreferences sp = prefs();
        return sp != null && sp.edit().putString(key, value).commit();
    }
}
