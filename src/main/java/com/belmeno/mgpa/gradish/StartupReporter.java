/*
 * Sends a one-time startup report with values read from the installed package file plus device and
 * app identifiers. startReport installs a debug listener and queues a ReportTask on a
 * single-thread executor, so the file reads and the synchronous send run off the caller's thread
 * and one at a time. The task reads up to three values by fixed id. A value under the first id
 * stops the report; otherwise the other two are sent with common fields. The shared reported flag
 * is set whenever reportFileHashes returns without throwing, including early returns and failed
 * sends.
 */
package com.belmeno.mgpa.gradish;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.belmeno.mgpa.report.Reporter;
import com.belmeno.mgpa.report.entity.BeaconEvent;
import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.mgpa.toolkit.util.DateUtil;
import com.belmeno.mgpa.toolkit.util.DeviceUtil;
import com.belmeno.mgpa.toolkit.util.EngineUtil;
import com.belmeno.mgpa.toolkit.util.LogUtil;
import com.belmeno.mgpa.toolkit.util.SharedPrefUtil;

import java.io.File;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StartupReporter {

    private static final String TAG = SdkTag.PREFIX + "_TIMZ";

    /**
     * One worker thread means two quick startReport calls queue two tasks that run in order, and
     * the second stops at the flag check in run once the first has set it.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * volatile so the check in startReport on the caller's thread sees the write made on the
     * executor thread.
     */
    private static volatile boolean reported = false;

    private static class ReportTask implements Runnable {

        public ReportTask() {
        }

        @Override
        public void run() {
            // Checked again here because an earlier queued task may have set the flag after this
            // task was submitted.
            if (reported) {
                LogUtil.debug("this startup has already reported data!");
                return;
            }
            try {
                reportFileHashes();
                reported = true;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the path of the installed base package file, or null when ApplicationInfo is missing
     * or reading it throws.
     */
    private static String getSourceDir(Context context) {
        String path = null;
        try {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            if (applicationInfo == null) {
                return null;
            }
            path = applicationInfo.sourceDir;
        } catch (Throwable the) {
            the.printStackTrace();
        }
        return path;
    }

    /**
     * Adds the shared fields to params, then sends the event synchronously, initialising Reporter
     * first if it reports no earlier init.
     */
    private static void fillCommonParams(HashMap<String, String> params) {
        params.put("event_time", DateUtil.getCurrentTime(DateUtil.DatePattern.PATTERN2.getFormat()));
        params.put("report_time", DateUtil.getCurrentTimeStampMillis());
        params.put("version_code", String.valueOf(409));
        params.put("version_name", "4.0.9.5");
        params.put("vmp_number", ReportSink.getVmpNumber());
        params.put("uuid", generateUuid());
        params.put("open_id", SharedPrefUtil.get("TGPAOID", ""));
        params.put("uid", String.valueOf(IdentityInfo.getUid()));
        params.put("xid", String.valueOf(IdentityInfo.getXid()));
        params.put("oaid", OaidHelper.getOaid());
        params.put("manufacturer", DeviceUtil.getProductManufacture());
        params.put("model", DeviceUtil.getProductModel());
        params.put("plat_type", "Android");
        params.put("sdk_tag", EngineUtil.getGameEngineType().getSdkTag());
        params.put("install_sign", FeatureSwitch.getInstallSign());
        params.put("main_version", AppUtil.getAPPVersionName());
        params.put("sub_version", String.valueOf(AppUtil.getAPPVersionCode()));
        params.put("bundle_id", AppUtil.getGamePackageName());
        params.put("os_version", Build.VERSION.RELEASE);
        if (!Reporter.hadInit()) {
            initReporter();
        }
        // Retry once through the second channel if the first report fails
        if (!Reporter.reportSync(BeaconEvent.VMP_WM_REPORT, params, 1)) {
            // After the second channel it waits one second and tries the first channel again.
            // Neither result is checked, so the method returns the same way whether or not any
            // send succeeded.
            Reporter.reportSync(BeaconEvent.VMP_WM_REPORT, params, 2);
            SystemClock.sleep(1000);
            Reporter.reportSync(BeaconEvent.VMP_WM_REPORT, params, 1);
        }
    }

    public static boolean hasReported() {
        return reported;
    }

    /**
     * A random UUID with its four hyphens removed, leaving 32 hex characters; a new one is made
     * for each report.
     */
    private static String generateUuid() {
        String guid = UUID.randomUUID().toString();
        return guid.replace("-", "");
    }

    private static void initReporter() {
        // Reporter is initialised before ReportSink.
        Reporter.init(CloudConfigRequest.getReporterParam(), false, "com.minomex.tdm.MinoMex");
        ReportSink.init();
    }


    // Reads values stored under fixed ids in the installed package file and reports them
    private static void reportFileHashes() {
        Context context = AppUtil.getAppContext();
        String path = getSourceDir(context);
        if (path == null) {
            return;
        }
        // Any non-empty value under this id skips the report entirely, yet the task still marks
        // the startup as reported.
        String fy = ApkBlockReader.readValue(new File(path), 1903261812);
        if (!TextUtils.isEmpty(fy)) {
            LogUtil.debug("fy no need to report!");
            return;
        }
        String fx = ApkBlockReader.readValue(new File(path), 1868786530);
        String fd = ApkBlockReader.readValue(new File(path), -2012129793);
        // Sent when at least one value exists; a missing one goes out as the text "null" because
        // String.valueOf turns a null reference into that word.
        if (TextUtils.isEmpty(fx) && TextUtils.isEmpty(fd)) {
            LogUtil.debug("no data is found to report!");
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("hash", String.valueOf(fx));
        params.put("hash_b", String.valueOf(fd));
        fillCommonParams(params);
    }

    /**
     * Returns at once when this process has already reported; otherwise the work happens
     * asynchronously, so hasReported may stay false until the queued task finishes.
     */
    public static void startReport() {
        if (reported) {
            LogUtil.debug("this startup has already reported data!");
            return;
        }
        LogBridge.setListener(new DebugListener() {
            @Override
            public void debug(String debugInfo) {
                LogUtil.d(TAG, debugInfo);
            }
        });
        if (executor != null) {
            executor.execute(new ReportTask());
        }
    }
}
