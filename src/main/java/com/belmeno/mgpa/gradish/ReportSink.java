package com.belmeno.mgpa.gradish;

import com.belmeno.mgpa.report.Reporter;
import com.belmeno.mgpa.bgdownload.core.DownloadReporter;
import com.belmeno.mgpa.toolkit.util.AppDataUtil;
import com.belmeno.mgpa.toolkit.util.AppUtil;

import java.util.HashMap;

/**
 * The helpers' data report: each report goes to Reporter as TGPA_VENDOR_DATA with the player's
 * ids and the current report uuid.
 */
public class ReportSink {
    static final String EVENT = "TGPA_VENDOR_DATA";
    private static final HashMap<String, String> common = new HashMap<>();

    /** Takes the player's ids and the package once the reporter is up. */
    public static synchronized void init() {
        common.put("open_id", AppDataUtil.getOpenId());
        common.put("xid", IdentityInfo.getXid());
        common.put("bundle_id", AppUtil.getGamePackageName());
    }

    public static synchronized void report(HashMap<String, String> data) {
        HashMap<String, String> params = new HashMap<>(common);
        params.putAll(data);
        params.put("uuid", FeatureSwitch.lastUuid);
        Reporter.report(EVENT, params);
    }

    /** A new report uuid: the change is reported and the uuid taken. */
    public static void onUuidChanged(String newUuid, String oldUuid) {
        HashMap<String, String> data = new HashMap<>();
        data.put("last_uuid", oldUuid);
        FeatureSwitch.lastUuid = newUuid;
        report(data);
    }

    /** The process's report session, as the pre-download's reports carry it. */
    public static String getVmpNumber() {
        return DownloadReporter.sessionId;
    }
}
