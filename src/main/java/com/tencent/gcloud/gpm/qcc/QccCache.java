/*
 * Stores integer values by key, plus one version number, in the SharedPreferences file
 * apm_qcc_cache_sp, which is opened in private mode on every call. Writes use commit(), so they
 * finish before the method returns. Reads fall back to -111111 for a value and 0 for the version
 * when the context, store or entry is missing. QccAgent clears this whole store when it copies the
 * QCC file from assets because none was found.
 */
package com.tencent.gcloud.gpm.qcc;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.gcloud.gpm.utils.GPMLogger;

public class QccCache {
    public static final String QCC_CACHE_NAME = "apm_qcc_cache_sp";
    /**
     * Shares the file with the value keys, so writeQccValueCache with this same key would replace
     * the version.
     */
    public static final String QCC_CACHE_VERSION = "apm_qcc_cache_version";
    private Context mContext;

    public QccCache(Context context) {
        mContext = context;
    }

    /**
     * Does nothing when the context or key is null, and the boolean result of commit() is ignored.
     */
    public void writeQccValueCache(String key, int value) {
        if (mContext == null)
            return;

        if (key == null) {
            return;
        }

        SharedPreferences sp = mContext.getSharedPreferences(QCC_CACHE_NAME, 0);
        if (sp != null) {
            SharedPreferences.Editor spEditor = sp.edit();
            if (spEditor == null) {
                return;
            }
            spEditor.putInt(key, value);
            spEditor.commit();
            GPMLogger.d("writeQualityCache");
        } else {
            GPMLogger.e("writeQualityCache error");
        }
    }

    public void writeQccVersionCache(int version) {
        if (mContext == null) {
            return;
        }

        SharedPreferences sp = mContext.getSharedPreferences(QCC_CACHE_NAME, 0);
        if (sp != null) {
            SharedPreferences.Editor spEditor = sp.edit();
            if (spEditor == null) {
                return;
            }
            spEditor.putInt(QCC_CACHE_VERSION, version);
            spEditor.commit();
            GPMLogger.d("writeQualityCache");
        } else {
            GPMLogger.e("writeQualityCache error");
        }
    }

    /**
     * Callers get -111111 both for a missing entry and for a stored value of -111111.
     */
    public int readQccValueCache(String key) {
        if (mContext == null) {
            return -111111;
        }
        SharedPreferences sp = mContext.getSharedPreferences(QCC_CACHE_NAME, 0);
        if (sp == null) {
            return -111111;
        }

        return sp.getInt(key, -111111);
    }

    /**
     * A missing version and a missing context both give 0.
     */
    public int readQccVersionCache() {
        if (mContext == null) {
            return 0;
        }
        SharedPreferences sp = mContext.getSharedPreferences(QCC_CACHE_NAME, 0);
        if (sp == null) {
            return 0;
        }

        return sp.getInt(QCC_CACHE_VERSION, 0);
    }
}
