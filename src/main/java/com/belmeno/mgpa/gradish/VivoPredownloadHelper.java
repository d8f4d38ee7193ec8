/*
 * Reads and writes a per-game pre-download switch through a content provider when the device
 * matches one manufacturer, and hands every other device to VendorBridgeHelper. dispatch chooses
 * the route, and handleVivoCommand maps each action to a provider query, a provider update or a
 * package-metadata check. Every path returns a JSON string such as {"state":true}, or "" when
 * nothing could be read. A provider client is acquired on each call and released in a finally
 * block.
 */
package com.belmeno.mgpa.gradish;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;

import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.mgpa.toolkit.util.CloserUtil;
import com.belmeno.mgpa.toolkit.util.DeviceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class VivoPredownloadHelper {

    /**
     * Ends in "?" so getPredownloadState can append query parameters directly, while
     * setPredownloadSwitch uses it unchanged.
     */
    private static final String PREDOWNLOAD_URI =
            "content://com.vivo.game.idle.predownload/pre_download?";

    /**
     * Queries this game's switchStatus and returns {"state":true} when the first column of the
     * first row is 1, and {"state":false} for any other value. It returns "" below API 16, when
     * the cursor is empty, or after a caught RemoteException or JSONException.
     */
    public static String getPredownloadState() {
        boolean state = false;
        Cursor cursor = null;
        if (Build.VERSION.SDK_INT < 16) {
            return "";
        }
        String queryUri = PREDOWNLOAD_URI + "query=switchStatus&pkgName=" +
                AppUtil.getGamePackageName();
        ContentProviderClient contentProviderClient = AppUtil.getAppContext().getContentResolver()
                .acquireUnstableContentProviderClient("com.vivo.game.idle.predownload");
        Uri uri = Uri.parse(queryUri);

        try {
            cursor = contentProviderClient.query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                state = cursor.getInt(0) == 1;
                JSONObject result = new JSONObject();
                result.put("state", state);
                return result.toString();
            }
        } catch (RemoteException | JSONException e) {
            e.printStackTrace();
        } finally {
            CloserUtil.close(cursor);
            // ContentProviderClient only gains close() from API 24, so older versions call
            // release() instead.
            if (Build.VERSION.SDK_INT >= 24) {
                CloserUtil.close(contentProviderClient);
            } else if (contentProviderClient != null) {
                contentProviderClient.release();
            }
        }
        return "";
    }

    /**
     * The manufacturer is lowercased so any casing matches. Any Throwable from either route,
     * including a parse failure on param, yields "".
     */
    public static String dispatch(String param) {
        try {
            if("vivo".equals(DeviceUtil.getProductManufacture().toLowerCase())) {
                return handleVivoCommand(param);
            }
            else {//其它平台查Vendor接口
                return VendorBridgeHelper.getPreDownloadSwitch(param);
            }
        }catch(Throwable throwable) {
            throwable.printStackTrace();
            return "";
        }
    }

    /**
     * Writes switchStatus as "1" or "0" together with the game package name. It then returns a
     * fresh getPredownloadState, so the caller sees what the provider now reports rather than the
     * value requested; the result is "" below API 16 or after a RemoteException.
     */
    public static String setPredownloadSwitch(boolean state) {
        if (Build.VERSION.SDK_INT < 16) {
            return "";
        }
        ContentProviderClient contentProviderClient = AppUtil.getAppContext()
                .getContentResolver().acquireUnstableContentProviderClient("com.vivo.game.idle.predownload");
        try {
            Uri uri = Uri.parse(PREDOWNLOAD_URI);
            ContentValues contentValues = new ContentValues();
            contentValues.put("switchStatus", state ? "1" : "0");
            contentValues.put("pkgName", AppUtil.getGamePackageName());
            contentProviderClient.update(uri, contentValues, null, null);
            return getPredownloadState();
        } catch (RemoteException e) {
            e.printStackTrace();
        } finally {
            // The client is closed on API 24 and above, where ContentProviderClient gains close(),
            // and released below.
            if (Build.VERSION.SDK_INT >= 24) {
                CloserUtil.close(contentProviderClient);
            } else if (contentProviderClient != null) {
                contentProviderClient.release();
            }
        }
        return "";
    }


    /**
     * Reads the integer metadata SUPPORT_TGPA_DOWNLOAD of the checked package and reports state
     * true only when it equals 1. A missing package reports false, and so does a missing key,
     * because getInt then returns 0.
     */
    public static String isTgpaDownloadSupported() throws JSONException {
        boolean state;
        try {
            ApplicationInfo ai = AppUtil.getAppContext().getPackageManager().getApplicationInfo(
                    "com.vivo.game", PackageManager.GET_META_DATA);
            state = 1 == ai.metaData.getInt("SUPPORT_TGPA_DOWNLOAD");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            state = false;
        }
        JSONObject result = new JSONObject();
        result.put("state", state);
        return result.toString();
    }

    /**
     * Accepts {"action":"isSupport"|"getState"|"setState","state":bool}. A setState without state
     * defaults to false and so turns the switch off; an unknown or missing action returns "".
     */
    private static String handleVivoCommand(String param) throws JSONException {
        JSONObject jsonObj = new JSONObject(param);
        String action = jsonObj.optString("action", "");
        switch (action) {
            case "isSupport":
                return isTgpaDownloadSupported();
            case "getState":
                return getPredownloadState();
            case "setState":
                boolean state = jsonObj.optBoolean("state", false);
                return setPredownloadSwitch(state);
            default:
                break;
        }
        return "";
    }
}
