/*
 * Detects the first run after an app version change. It compares the current version string with
 * one stored in the apm_cfg shared preferences, and stores the new string when they differ or when
 * nothing is stored.
 */
package com.tencent.gcloud.gpm.apm;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.gcloud.gpm.utils.DeviceInfoHelper;
import com.tencent.gcloud.gpm.utils.GPMLogger;

public class VersionUpdateChecker {
    private String mAppVersion;
    private Context mContext;

    public VersionUpdateChecker(Context context, DeviceInfoHelper deviceInfoHelper) {
        mContext = context;
        // Dist version followed by the build number, so "1.0" and 12 give "1.012".
        mAppVersion = deviceInfoHelper.mAppDistVersion + String.valueOf(deviceInfoHelper.mAppBuildVersion);
    }

    private String getBundleCached() {
        // "N/A" is the sentinel for no stored version.
        String ret = "N/A";
        SharedPreferences pref = mContext.getSharedPreferences("apm_cfg", Context.MODE_PRIVATE);
        if (pref != null) {
            ret = pref.getString("APP_VERSION", ret);
        }
        return ret;
    }

    private void flushBundle() {
        SharedPreferences pref = mContext.getSharedPreferences("apm_cfg", Context.MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putString("APP_VERSION", mAppVersion);
                // commit() writes synchronously, so a later call in the same process reads the new
                // value.
                editor.commit();
                GPMLogger.d("WriteVersionInfo");
            }
        } else {
            GPMLogger.e("WriteVersionInfo error");
        }
    }

    /**
     * A true result also stores the current version, so the next call returns false until the
     * version changes again; a first install counts as updated.
     */
    public boolean isVersionUpdated() {
        if (mContext == null) {
            return false;
        }

        String cachedName = getBundleCached();
        if (cachedName.equals("N/A")) {
            flushBundle();
            return true;
        }
        if (!mAppVersion.equals(cachedName)) {
            flushBundle();
            return true;
        }

        return false;
    }
}
