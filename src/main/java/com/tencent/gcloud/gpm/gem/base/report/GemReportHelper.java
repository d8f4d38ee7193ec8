package com.tencent.gcloud.gpm.gem.base.report;

import com.tencent.gcloud.gpm.constants.GemConstant;
import com.tencent.gcloud.gpm.gem.GemModule;
import com.tencent.gcloud.gpm.reporter.TDMReportHelper;
import com.tencent.gcloud.gpm.utils.GPMLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends GEM events through the native report channel, each with the player's open id.
 */
public class GemReportHelper {
    private final boolean mDebug;
    private final GemModule mGemModule;

    public GemReportHelper(boolean debug, GemModule gemModule) {
        mDebug = debug;
        mGemModule = gemModule;
    }

    public void reportInitEvent(int createTimeSec, boolean debug) {
        Map<String, String> params = new HashMap<>();
        params.put(GemConstant.INIT_EVENT_APP_CREATE_TIME_SEC_KEY, String.valueOf(createTimeSec));
        params.put(GemConstant.INIT_EVENT_DEBUG_KEY, debug ? "1" : "0");
        reportEvent(GemConstant.INIT_EVENT_NAME, params);
    }

    public void reportEvent(String eventName, Map<String, String> params) {
        if (eventName == null) {
            return;
        }
        TDMReportHelper event = new TDMReportHelper(eventName);
        try {
            event.addSS(GemConstant.OPEN_ID_KEY, mGemModule == null ? GemConstant.OPEN_ID_DEFAULT_VALUE : mGemModule.getOpenId());
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (entry.getKey() != null) {
                        event.addSS(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
                    }
                }
            }
            event.report();
            if (mDebug) {
                GPMLogger.d("[GemReportHelper] " + eventName + " " + params);
            }
        } finally {
            event.destory();
        }
    }
}
