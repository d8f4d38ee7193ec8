/*
 * Builds pre-download and hotfix event reports as string maps and sends them on two channels.
 * reportPkgStateSized is the common builder for the startup, downloaded-size, file and action
 * reports, and it sends through Reporter.report. reportPkgState feeds the hotfix channel through a
 * ReportAsyncTask that carries the map as JSON. Both paths finish with fillCommonParams, which
 * adds device, app and session fields. The static initializer fixes one session id and start time
 * per class load, and it prepares a random AES key together with its RSA-encrypted form.
 */
package com.belmeno.mgpa.bgdownload.core;

import com.belmeno.mgpa.bgdownload.BgPreDownloadManager;
import com.belmeno.mgpa.report.Reporter;
import com.belmeno.mgpa.toolkit.util.AESUtil;
import com.belmeno.mgpa.toolkit.util.AppDataUtil;
import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.mgpa.toolkit.util.DateUtil;
import com.belmeno.mgpa.toolkit.util.DeviceUtil;
import com.belmeno.mgpa.toolkit.util.RSAUtil;
import com.belmeno.mgpa.toolkit.util.SharedPrefUtil;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * @Description: 预下载上报
 */
public class DownloadReporter {

    /**
     * Set once in the static initializer and sent as vmp_number in every report.
     */
    public static final String sessionId;
    public static final long startTime;
    /**
     * Both keys stay empty if generation or encryption throws in the static initializer.
     */
    public static String aesKey = "";
    public static String encryptedKey = "";

    static {
        String timeSuffix = DateUtil.DatePattern.PATTERN1.getFormat();
        // With no stored XID the default is null, and string concatenation then writes the text
        // null after the underscore of the session id.
        String xid = SharedPrefUtil.get("XID", null);
        sessionId = DateUtil.getCurrentTime(timeSuffix) + "_" + xid;
        startTime = System.currentTimeMillis();
        try {
            aesKey = AESUtil.getRandom(32);
            // Encrypts the random key from AESUtil.getRandom(32) with the embedded public key. Any
            // failure is printed and leaves both fields as initialised.
            encryptedKey = RSAUtil.encrypt(aesKey,
                    "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDyN9OexXciliWw+i91RbTh/OWL1Jp4p842R+h8eTJfp/3f78sKbggAJv3pcuQRmsOj5f+8MqvlCuCrykySN/S4ugKiSEHveZS7oGAsRSLW9aPpYNe9xcfCB7CegJJop9VOq6mbLSDBlF0maHCS0eszDFTY5joKnVycZ7gW0KDryQIDAQAB");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reportStartup() {
        // Startup report: action 4 with no package, state 1, and zero speed and size.
        reportPkgStateSized("4", null,
                "", 0L, "1", "", "", 0L);
    }

    public static void reportDownloadedSize(long downloadedSize){
        reportPkgStateSized("5", null,
                "", 0L, "1", "", "", downloadedSize);
    }

    public static void reportFileEvent(File file, boolean downloadSucc, String desc) {
        // A null file sends nothing. Otherwise action 1 reports only the file name, a 1 or 0
        // success state, and desc as the reason.
        if (file == null) {
            return;
        }
        reportPkgStateSized("1", null, file.getName(), 0L,
                downloadSucc ? "1" : "0",
                "", desc, 0L);
    }

    /**
     * Builds the same fields as reportPkgStateSized, without "engine" and "downloadedSize", and
     * sends them on the hotfix channel. A non-null pkg must have non-null progressTrace and
     * statusTrace, because toString is called on them. BgPreDownloadManager.mConfig must be
     * set before any report.
     */
    public static void reportPkgState(String action, PreDownloadPkg pkg, String rePkgName,
      long downloadSpeed, String state, String error, String reason) {
        HashMap<String, String> map = new HashMap<>();
        // With a null pkg every package field is empty, and pkgName falls back to rePkgName.
        map.put("progress", pkg == null ? "" : pkg.progressTrace.toString());
        map.put("progressStat", pkg == null ? "" : pkg.statusTrace.toString());
        map.put("pkgName", pkg != null ? pkg.getName() : rePkgName);
        map.put("pkgMD5", pkg == null ? "" : pkg.getMd5());
        // downloadStatus and role are enum ordinals, so reordering those enums changes the
        // reported values.
        map.put("downloadStatus",
          pkg == null ? "" : String.valueOf(pkg.getStatus().ordinal()));
        map.put("pkgSize", pkg != null ? String.valueOf(pkg.getFileSize()) : "");
        map.put("action", action);
        map.put("errorCode", error);
        map.put("state", state);
        map.put("speed", String.valueOf(downloadSpeed));
        map.put("reason", reason);
        map.put("role",
          String.valueOf(BgPreDownloadManager.mConfig.getCtrlRole().ordinal()));
        sendHotfixReport(map);
    }

    public static void reportPkgStateSized(String action, PreDownloadPkg pkg, String rePkgName,
                              long downloadSpeed, String state, String error, String reason, long downloadedSize) {
        HashMap<String, String> map = new HashMap<>();
        // Uses the same null-pkg rules as reportPkgState.
        map.put("progress", pkg == null ? "" : pkg.progressTrace.toString());
        map.put("progressStat", pkg == null ? "" : pkg.statusTrace.toString());
        map.put("pkgName", pkg != null ? pkg.getName() : rePkgName);
        map.put("pkgMD5", pkg == null ? "" : pkg.getMd5());
        map.put("downloadStatus", pkg == null ? "" : String.valueOf(pkg.getStatus().ordinal()));
        map.put("pkgSize", pkg == null ? "" : String.valueOf(pkg.getFileSize()));
        map.put("action", action);
        map.put("errorCode", error);
        map.put("state", state);
        map.put("speed", String.valueOf(downloadSpeed));
        map.put("reason", reason);
        map.put("role", String.valueOf(BgPreDownloadManager.mConfig.getCtrlRole().ordinal()));
        // Only action 0 reports an engine, taken from the tag of the downloader that
        // BgPreDownloadManager chose. The reports built in this class use actions 1, 2, 4 and 5,
        // so they send an empty engine and never query the downloader.
        if (!"0".equals(action)) {
            map.put("engine", "");
        } else {
            map.put("engine", BgPreDownloadManager.getInstance()
                    .getChooseDownloader().getTag());
        }
        // The value is 0 for every caller here except reportDownloadedSize.
        map.put("downloadedSize", String.valueOf(downloadedSize));
        sendReport(map);
    }

    public static void reportAction(String state, String error) {
        // Action 2 with no package, carrying only a state and an error code.
        reportPkgStateSized("2", null, "", 0L,
                state, error, "", 0L);
    }

    private static void sendReport(HashMap<String, String> map) {
        fillCommonParams(map);
        // Handed to Reporter.report under the pre-download event name; the hotfix path uses
        // ReportAsyncTask instead.
        Reporter.report("TGPA_IN_GAME_PREDOWNLOAD", map);
    }

    public static void reportHotfixAction(String state, String error) {
        // The hotfix counterpart of reportAction: the same action 2 and empty fields, routed
        // through reportPkgState.
        reportPkgState("2", null, "", 0L,
                state, error, "");
    }

    private static void sendHotfixReport(HashMap<String, String> map) {
        fillCommonParams(map);
        // The JSON is built after the common fields are added, so the hotfix payload includes
        // them.
        JSONObject jsonObject = new JSONObject(map);
        ReportAsyncTask asyncTask = new ReportAsyncTask("TGPA_IN_GAME_HOTFIX",
                jsonObject.toString());
        asyncTask.execute();
    }

    public static void fillCommonParams(HashMap<String, String> map) {
        // Writes into the caller's map and overwrites any keys with the same names.
        map.put("game_name", AppUtil.getGamePackageName());
        map.put("report_time", DateUtil.getCurrentTime(
                DateUtil.DatePattern.PATTERN2.getFormat()));
        map.put("version_code", String.valueOf(410));
        map.put("version_name", "4.1.0.1");
        map.put("vmp_number", sessionId);
        map.put("open_id", AppDataUtil.getOpenId());
        map.put("unique_id", SharedPrefUtil.get("UID", ""));
        map.put("xid", SharedPrefUtil.get("XID", ""));
        map.put("manufacturer", DeviceUtil.getProductManufacture());
        map.put("model", DeviceUtil.getProductModel());
        map.put("plat_type", "Android");
        map.put("sdk_tag", AppDataUtil.getSdkTag());
        map.put("install_sign", SharedPrefUtil.get("install_sign", ""));
        map.put("crash_insight_id", CrashInsightProxy.getDeviceId());
        map.put("caller_pkg", PreDownloadService.currentBindPkg());
        // mobile_type is added only on simulators; on real devices the key is absent rather than
        // false.
        if (AppDataUtil.isSimulator()) {
            map.put("mobile_type", "true");
        }
    }
}
