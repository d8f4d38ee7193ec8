/*
 * Static helpers for the policy screens: they read this activity's manifest metadata, start an
 * activity by class name, read an asset into bytes, show a toast, and check whether a file exists
 * or a permission is declared. Most methods catch their own exceptions and either fall back to an
 * empty Bundle, null or false, or only log.
 */
package com.syrotro.gcloud.msdk.core.policy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class MSDKPolicyHelper {
    public static final String LOG_TAG  = "MSDKPolicyActivity";
    public static final String IS_MSDK_V5 = "IS_MSDK_V5";

    public static final String MSDK_POLICY_DEBUG = "MSDK_POLICY_DEBUG";

    /**
     * Casts to Activity, so the context must be one. A failed cast or lookup is logged and, like
     * missing metadata, yields an empty Bundle, so the result is never null.
     */
    public static Bundle getMetaDataInActivity(Context context) {
        try {
            ActivityInfo info = ((Activity) context).getPackageManager().getActivityInfo(((Activity) context).getComponentName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                return info.metaData;
            }
        } catch (Exception e) {
            MSDKPolicyLog.e("getMetaDataInActivity : " + e.getMessage());
        }
        return new Bundle();
    }

    public static void gotoActivityByName(Context context, String className, Intent intent) {
        try {
            MSDKPolicyLog.d("gotoActivityByName : " + className);
            Class<?> clazz = Class.forName(className);
            // Copies only the extras of the given intent, not its action, data or flags. Any
            // failure, including a null or unknown class name, is logged and nothing starts.
            Intent intent2 = new Intent(context, clazz);
            intent2.putExtras(intent);
            context.startActivity(intent2);
        } catch (Exception e) {
            MSDKPolicyLog.d("gotoActivityByName : " + e.getMessage());
        }
    }

    /**
     * Returns null when the asset cannot be opened; otherwise an array sized by available() and
     * filled by one read call.
     */
    public static byte[] readFileFromAssets(Context context, String filename) {
        byte[] readData = null;
        InputStream is = null;
        try {
            is = context.getAssets().open(filename);
            readData = new byte[is.available()];
            int readDataResult = is.read(readData);
            if (readDataResult == -1) {
                MSDKPolicyLog.e("read from asset error");
            }
        } catch (IOException e) {
            MSDKPolicyLog.e("readFileFromAssets : " + e.getMessage());
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    MSDKPolicyLog.e("readFileFromAssets : " + e.getMessage());
                }
            }
        }

        return readData;
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public static boolean isDebug(Context context) {
        Bundle metaData = getMetaDataInActivity(context);
        return metaData.getBoolean(MSDK_POLICY_DEBUG, false);
    }

    /**
     * IS_MSDK_V5 defaults to true, so the V5 lookup is used unless metadata sets it to false.
     */
    public static boolean isFileExist(Context context, String filename) {
        Bundle metaData = getMetaDataInActivity(context);
        File file;
        if (metaData.getBoolean(IS_MSDK_V5, true)) {
            file = getAbsoluteFilePathV5(context, filename);
        } else {
            file = getAbsoluteFilePathV3(context, filename);
        }
        return file.exists();
    }

    /**
     * A path that is an existing regular file is used as given; otherwise the name resolves under
     * the app's database directory.
     */
    private static File getAbsoluteFilePathV3(Context context, String filename) {
        File file = new File(filename);
        if (!file.isFile()) {
            String filePath = context.getDatabasePath(filename).toString();
            file = new File(filePath);
        }
        return file;
    }

    /**
     * A name that is not an existing regular file, such as a.dat, becomes the files directory plus
     * a separator plus a.dat.
     */
    private static File getAbsoluteFilePathV5(Context context, String filename) {
        File file = new File(filename);
        if (!file.isFile()) {
            String filePath = context.getFilesDir().toString() + File.separator + filename;
            file = new File(filePath);
        }
        return file;
    }

    /**
     * Exact string match against the package's requested permissions; false when none are
     * requested or the lookup fails.
     */
    public static boolean hasPermissionInManifest(Context context, String permission) {
        try {
            PackageManager pmManager = context.getPackageManager();
            PackageInfo packeageinfo = pmManager.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (packeageinfo.requestedPermissions != null) {
                for (String permissionName : packeageinfo.requestedPermissions) {
                    if (permissionName.equals(permission)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            MSDKPolicyLog.e("hasPermissionInManifest : " + e.getMessage());
        }
        return false;
    }
}
