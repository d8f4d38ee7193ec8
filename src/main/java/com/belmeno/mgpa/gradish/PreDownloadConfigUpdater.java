/*
 * Handles game scene events: when the main UI or scene-load scene is reported, it requests the
 * cloud control config at most once a day and, if the feature switch is on, asks the background
 * pre-download helper to update its task. The throttle time is static, so every instance shares
 * it.
 */
package com.belmeno.mgpa.gradish;

import com.belmeno.mgpa.download.BgPreDownloadHelper;
import com.belmeno.mgpa.toolkit.util.LogUtil;

import java.util.HashMap;

public class PreDownloadConfigUpdater implements GameEventListener {
    /**
     * Seconds since epoch of the last config request; starting at 0 means the first qualifying
     * scene event always downloads.
     */
    public static long lastCheckTime = 0;

    @Override
    public void onFloatEvent(int category, float[] event) {
    }

    @Override
    public void onSceneEvent(int category, String event) {
        if (category == EventCategory.SCENE.getValue() &&
                (event.equals(SceneName.MAIN_UI.getName()) ||
                        event.equals(SceneName.SCENE_LOAD.getName()))) {
            updateConfigIfDue();
            // Runs on every qualifying scene event, whether or not the daily config check was
            // skipped.
            if (FeatureSwitch.isEnabled()) {
                LogUtil.debug("updateBgPreDownloadNewTask is doing ");
                BgPreDownloadHelper.getInstance().updateBgPreDownloadNewTask();
            }
        }
    }

    @Override
    public void onConfigUpdated(HashMap<String, String> config) {

    }

    private void updateConfigIfDue() {
        // Download the cloud config at most once per day (seconds since last check)
        if (System.currentTimeMillis()  / 1000 - lastCheckTime < 60 * 60 * 24) {
            return;
        }
        // Set before the request runs, so a failed download still waits a full day before
        // retrying.
        lastCheckTime = System.currentTimeMillis() / 1000;
        new CloudConfigRequest(CloudConfigRequest.CloudConfigType.CloudContrl).execute(new ConfigDownloadCallback() {
            @Override
            public boolean onDownloadResult(DownloadResult result, String responseData) {
                if (result != DownloadResult.VMP_SUCCESS) {
                    LogUtil.error("download config failed, result: " + result.getDescription());
                    return false;
                }
                if (responseData == null) {
                    LogUtil.error("download config failed, data is null.");
                    return false;
                }
                // Reports success only when parsing also returns VMP_SUCCESS.
                return new ConfigParser().parse(responseData) == DownloadResult.VMP_SUCCESS;
            }
        });
    }
}
