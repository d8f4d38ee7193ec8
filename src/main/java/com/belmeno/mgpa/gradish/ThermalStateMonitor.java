/*
 * On API 30 and later, when the thermal-monitor switch is on, registers a system thermal status
 * listener that turns each status into a level and reports level changes. reportThermalState sends
 * each change twice: as a JSON telemetry event to the vendor target and as a string map to
 * ReportSink. It keeps the last level in a static field to suppress repeats.
 */
package com.belmeno.mgpa.gradish;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.mgpa.toolkit.util.LogUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class ThermalStateMonitor {

    /**
     * The value -1 means no level has been reported yet.
     */
    private static int lastThermalLevel = -1;

    public static void startThermalMonitoring() {

        if (!AppConfigHolder.getInstance().switchConfig.thermalMonitorOpen) {
            LogUtil.debug("thermal state monitor func is not open.");
            return;
        }

        // PowerManager.addThermalStatusListener exists only from API 30, so older devices get no
        // monitoring.
        if (Build.VERSION.SDK_INT >= 30) {
            PowerManager powerManager = (PowerManager) AppUtil.getAppContext().getSystemService(Context.POWER_SERVICE);
            if (powerManager != null) {
                powerManager.addThermalStatusListener(new PowerManager.OnThermalStatusChangedListener() {
                    @Override
                    public void onThermalStatusChanged(int status) {
                        LogUtil.debug("system thermal status changed to: " + status);
                        // status 0: normal
                        // status 1: light
                        // status 2: moderate
                        // status 3: severe
                        // status 4: critical
                        // status 5: emergency
                        // status 6: shutdown

                        int level;
                        // Statuses 3 and above become level 2, statuses 1 and 2 become level 1,
                        // and anything lower goes out directly as level 0.
                        if (status >= 3) {
                            level = 2;
                        } else if (status >= 1) {
                            level = 1;
                        } else {
                            reportThermalState(status, 0);
                            return;
                        }

                        reportThermalState(status, level);
                    }
                });
            }
        }
    }

    private static void reportThermalState(int status, int type) {
        // For example, take the statuses 0, 2, 4, 5, 0 in turn. The first 0 is dropped because
        // nothing has been reported yet. Then 2 reports level 1 and 4 reports level 2. 5 is
        // dropped because it is level 2 again, and the final 0 reports level 0.
        if (lastThermalLevel == type) {
            LogUtil.debug("thermal state is same to last.");
            return;
        }
        if (lastThermalLevel == -1 && type == 0) {
            LogUtil.debug("thermal state first state is 0, no need to report!");
            return;
        }
        // The level is stored before the payloads are built, so a failure while reporting still
        // counts as reported, and the same level is not sent again.
        lastThermalLevel = type;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(ThermalReportKey.FREQUENCY_SIGNAL.getKey(), String.valueOf(ThermalReportKey.FREQUENCY_SIGNAL_ID));
            jsonObject.put(ThermalReportKey.FREQUENCY_LEVEL.getKey(), String.valueOf(type));
            jsonObject.put(ThermalReportKey.TEMPERATURE_LEVEL.getKey(), String.valueOf(status));
            TelemetryReporter.getInstance().report(new TelemetryEvent(ReportTarget.VENDOR, jsonObject.toString()));
            HashMap<String, String> hashMap = new HashMap<>();
            // In this map the signal key holds the level and VENDOR_LEVEL holds the raw status,
            // whereas in the JSON the signal key holds FREQUENCY_SIGNAL_ID.
            hashMap.put(ThermalReportKey.FREQUENCY_SIGNAL.getKey(), String.valueOf(type));
            hashMap.put(ReportKey.VENDOR_LEVEL.getKey(), String.valueOf(status));
            ReportSink.report(hashMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
