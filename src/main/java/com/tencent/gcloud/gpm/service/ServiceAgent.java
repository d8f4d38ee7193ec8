package com.tencent.gcloud.gpm.service;

import android.content.Context;

import com.tencent.gcloud.gpm.cloudcontrol.APMCCStrategy;
import com.tencent.gcloud.gpm.jni.GPMNativeHelper;
import com.tencent.gcloud.gpm.utils.GPMLogger;

import java.io.File;

/**
 * Process alive monitor: when cloud control enables it, native code watches this process and
 * keeps its crash, ANR and extra logs under the app's files directory.
 */
public class ServiceAgent {
    private boolean mStarted = false;

    public synchronized void init(Context context, APMCCStrategy strategy) {
        if (mStarted || context == null || strategy == null
                || !strategy.isFeatureEnabled("PROCESS_ALIVE_MONITOR")) {
            return;
        }
        mStarted = true;
        File base = new File(context.getFilesDir(), "apm_alive");
        String crash = new File(base, "crash").getPath();
        String anr = new File(base, "anr").getPath();
        String extra = new File(base, "extra").getPath();
        new File(crash).mkdirs();
        new File(anr).mkdirs();
        new File(extra).mkdirs();
        GPMLogger.i("process alive monitor on");
        GPMNativeHelper.nativeDaemonInit(context.getApplicationInfo().processName, crash, anr, extra);
    }
}
