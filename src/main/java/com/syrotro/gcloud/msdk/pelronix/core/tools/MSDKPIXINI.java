/*
 * Looks up keys in the MSDKConfig.ini asset through the current activity and converts them to
 * typed settings. Every lookup reopens and rescans the file. Flags are on only when the value is
 * "1". A missing activity, a read error, an absent key or an empty value all yield the caller's
 * default.
 */
package com.syrotro.gcloud.msdk.pelronix.core.tools;

import android.app.Activity;
import android.text.TextUtils;

import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Objects;

public class MSDKPIXINI {

    private static final String INI_FILE = "MSDKConfig.ini";
    private static final String INI_KEY_MSDK_DEBUG = "MSDK_DEBUG";
    private static final String INI_KEY_MSDK_GCLOUD_LOG_ENABLE = "MSDK_GCLOUD_LOG_ENABLE";
    private static final String INI_KEY_MSDK_DISABLE_LOG = "MSDK_DISABLE_LOG";
    private static final String INI_KEY_MSDK_DEBUG_CHANNEL = "MSDK_DEBUG_CHANNEL";
    private static final String INI_KEY_MSDK_PIX_FAAS_HOST = "MSDK_PIX_FAAS_HOST";
    private static final String INI_KEY_MSDK_GAME_ID = "MSDK_GAME_ID";
    private static final String INI_KEY_MSDK_PIX_FAAS_UPDATE = "MSDK_PIX_FAAS_UPDATE";

    private static final String INI_VAL_DISABLE = "0";
    private static final String INI_VAL_ENABLE = "1";
    private static final String INI_VAL_MSDK_GAME_ID_DEFAULT = "12";

    public static boolean isUseXLog() {
        return INI_VAL_ENABLE.equalsIgnoreCase(getValue(INI_KEY_MSDK_GCLOUD_LOG_ENABLE, INI_VAL_DISABLE));
    }

    public static boolean isDebug() {
        return INI_VAL_ENABLE.equalsIgnoreCase(getValue(INI_KEY_MSDK_DEBUG, INI_VAL_DISABLE));
    }


    public static boolean isClose() {
        return INI_VAL_ENABLE.equalsIgnoreCase(getValue(INI_KEY_MSDK_DISABLE_LOG, INI_VAL_DISABLE));
    }

    public static int getGameID() {
        // Integer.parseInt throws NumberFormatException when the value is not a plain integer.
        return Integer.parseInt(getValue(INI_KEY_MSDK_GAME_ID, INI_VAL_MSDK_GAME_ID_DEFAULT));
    }

    public static String getFaasHost() {
        return getValue(INI_KEY_MSDK_PIX_FAAS_HOST, "");
    }

    public static boolean isPixFaasUpdate() {
        // Unlike the other flags, this one defaults to on when the key is absent.
        return INI_VAL_ENABLE.equals(getValue(INI_KEY_MSDK_PIX_FAAS_UPDATE, INI_VAL_ENABLE));
    }

    public static boolean getDebugConfig(String name, boolean defValue) {
        String value = getValue(INI_KEY_MSDK_DEBUG_CHANNEL, "");
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        // Returns true only when debug is on and name appears as a substring of the channel value.
        // For "login,pay", both "pay" and "log" match.
        return isDebug() && value.contains(name);
    }

    public static String getValue(String key, String defaultValue) {
        String result = "";
        Activity activity = MSDKPlatform.getActivityCur();
        if (activity == null) {
            return defaultValue;
        }
        InputStream inputStream = null;
        BufferedReader reader = null;
        try {
            inputStream = activity.getAssets().open(INI_FILE);
            reader = new BufferedReader(new InputStreamReader(inputStream));
            result = parseLine(reader, key);
        } catch (Exception e) {
            MSDKLog.e("", "read INI file error : " + e.getMessage());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    MSDKLog.e("", "read INI file error : " + e.getMessage());
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    MSDKLog.e("", "read INI file error : " + e.getMessage());
                }
            }
        }
        // A key written as "KEY=" yields an empty string, so it also falls back to the default.
        return result.length() != 0 ? result : defaultValue;
    }

    /**
     * Returns the value of the first line whose key equals key exactly, or "" if there is none.
     * Text after '#' is dropped and the line is split at its first '=', so "MSDK_DEBUG = 1 # on"
     * gives "1" and a value may itself contain '='. Lines without '=' are skipped.
     */
    private static String parseLine(BufferedReader reader, String key) throws IOException {
        while (true) {
            String line = reader.readLine();
            if (line == null) break;

            // A '#' inside a value also cuts the value short.
            int commrntBegin = line.indexOf('#');
            if (commrntBegin >= 0) {
                line = line.substring(0, commrntBegin);
            }
            line = line.trim();
            if (line.matches(".*=.*")) {
                int eq = line.indexOf('=');
                String keyStr = line.substring(0, eq).trim();

                if (Objects.equals(key, keyStr)) {
                    String valueStr = line.substring(eq + 1).trim();
                    return valueStr;
                }
            }
        }
        return "";
    }
}
