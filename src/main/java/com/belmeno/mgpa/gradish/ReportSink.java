package com.belmeno.mgpa.gradish;

import com.belmeno.mgpa.report.Reporter;
import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.mgpa.toolkit.util.SharedPrefUtil;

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
        common.put("open_id", SharedPrefUtil.get("TGPAOID", ""));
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

    /** The VMP number the game stored in the "tgpa" preferences. */
    public static String getVmpNumber() {
        return SharedPrefUtil.get("vmp_number", "");
    }
}
