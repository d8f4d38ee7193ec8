package com.syrotro.gcloud.msdk.pelronix.core.vm;

import android.app.Activity;

import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;
import com.pelronix.embedded.PxEmbedMgr;

/**
 * Environment of the embedded script engine used by MSDK's VMs and views.
 */
public class PxVMUtils {

    /**
     * Key the engine decrypts MSDK's scripts with. The scripts shipped here are plain, so there is
     * no key.
     */
    public static String getPixEncryptKey() {
        return "";
    }

    /**
     * Starts the embedded engine on the current activity when it is not started yet; throws
     * IllegalStateException when there is no activity to start it on.
     */
    public static void checkPxEnv() {
        if (PxEmbedMgr.IsStartUp()) {
            return;
        }
        Activity activity = MSDKPlatform.getActivityCur();
        if (activity == null) {
            throw new IllegalStateException("PelroNix engine not started and no activity to start it");
        }
        PxEmbedMgr.StartUp(activity, 0, getPixEncryptKey());
    }
}
