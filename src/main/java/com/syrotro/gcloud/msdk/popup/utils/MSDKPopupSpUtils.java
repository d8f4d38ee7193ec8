/*
 * Thin wrappers over named SharedPreferences files that check the context, file name and key
 * first, logging and returning false or the caller's default instead of throwing. Each call opens
 * the named file in private mode, so callers using the same name share the same entries.
 * deleteAllItemsWithout prunes a file down to a given keep-set.
 */
package com.syrotro.gcloud.msdk.popup.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;

public class MSDKPopupSpUtils {
    public static final String POPUP_FREQUENCY_ONCE = "MSDKPopupFrequencyOnce";
    public static final String POPUP_COMMON         = "MSDKPopupCommon";

    /**
     * commit writes synchronously and its result is returned; a null value removes the key, as
     * SharedPreferences.Editor defines.
     */
    public static boolean putString(Context context, String spModuleName, String key, String value) {
        if (context == null) {
            MSDKPopupLog.e("MSDKPopupSpUtils::putString, context is null");
            return false;
        }

        if (TextUtils.isEmpty(spModuleName)) {
            MSDKPopupLog.e("MSDKPopupSpUtils::putString, spModuleName is empty");
            return false;
        }

        if (TextUtils.isEmpty(key)) {
            MSDKPopupLog.e("MSDKPopupSpUtils::putString, key is empty");
            return false;
        }

        SharedPreferences sp = context.getSharedPreferences(spModuleName, Context.MODE_PRIVATE);
        return sp.edit().putString(key, value).commit();
    }

    /**
     * defaultValue is returned both when validation fails and when the key is absent, so callers
     * cannot tell the two cases apart.
     */
    public static String getString(Context context, String spModuleName, String key, String defaultValue) {
        if (context == null) {
            MSDKPopupLog.e("MSDKPopupSpUtils::getString, context is null");
            return defaultValue;
        }

        if (TextUtils.isEmpty(spModuleName)) {
            MSDKPopupLog.e("MSDKPopupSpUtils::getString, spModuleName is empty");
            return defaultValue;
        }

        if (TextUtils.isEmpty(key)) {
            MSDKPopupLog.e("MSDKPopupSpUtils::getString, key is empty");
            return defaultValue;
        }

        SharedPreferences sp = context.getSharedPreferences(spModuleName, Context.MODE_PRIVATE);
        return sp.getString(key, defaultValue);
    }

    public static boolean contains(Context context, String spModuleName, String key) {
        if (context == null) {
            MSDKPopupLog.e("MSDKPopupSpUtils::contains, context is null");
            return false;
        }

        if (TextUtils.isEmpty(spModuleName)) {
            MSDKPopupLog.e("MSDKPopupSpUtils::contains, spModuleName is empty");
            return false;
        }

        if (TextUtils.isEmpty(key)) {
            MSDKPopupLog.e("MSDKPopupSpUtils::contains, key is empty");
            return false;
        }

        SharedPreferences sp = context.getSharedPreferences(spModuleName, Context.MODE_PRIVATE);
        return sp.contains(key);
    }

    /**
     * keys is a keep-list: every stored entry whose name is not in it is removed, so an empty set
     * clears the file and null is rejected. Removals are gathered first and then applied through
     * one editor, giving a single commit; with nothing to remove, it returns true without writing.
     */
    public static boolean deleteAllItemsWithout(Context context, String spModuleName, HashSet<String> keys) {
        if (context == null) {
            MSDKPopupLog.e("MSDKPopupSpUtils::deleteWithout, context is null");
            return false;
        }

        if (TextUtils.isEmpty(spModuleName)) {
            MSDKPopupLog.e("MSDKPopupSpUtils::deleteWithout, spModuleName is empty");
            return false;
        }

        if (keys == null) {
            MSDKPopupLog.e("MSDKPopupSpUtils::deleteWithout, keys is null");
            return false;
        }

        SharedPreferences sp = context.getSharedPreferences(spModuleName, Context.MODE_PRIVATE);
        Map<String, ?> allMap = sp.getAll();
        ArrayList<String> unknowKeys = new ArrayList<>();
        for (Map.Entry<String, ?> entry : allMap.entrySet()) {
            String key = entry.getKey();
            if (!keys.contains(key)) {
                unknowKeys.add(key);
            }
        }

        if (unknowKeys.size() > 0) {
            SharedPreferences.Editor editor = sp.edit();
            for (String key : unknowKeys) {
                editor.remove(key);
            }

            return editor.commit();
        } else {
            return true;
        }
    }
}
