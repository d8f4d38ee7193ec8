package com.belmeno.mgpa.gradish;

import com.belmeno.mgpa.toolkit.util.SharedPrefUtil;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The cloud switches as the helpers ask for them, and the helpers' shared state: the current
 * scene, the last report uuid and time, and the game data posted before the vendor service was
 * ready (replayed once by VendorBridgeHelper.resendCachedData, then null).
 */
public class FeatureSwitch {
    public static volatile String lastUuid = "-1";
    public static volatile ConcurrentHashMap<Object, String> cachedGameData = new ConcurrentHashMap<>();
    /** The network optimisation switches (localWifiOptimize, wifiUplinkOptimize, netSmartSelection). */
    public static final AppConfigHolder.Config netOptimizeConfig = AppConfigHolder.getInstance().config;
    private static volatile String currentScene = "";
    private static volatile long lastReportTime;

    private static AppConfigHolder.Config config() {
        return AppConfigHolder.getInstance().config;
    }

    public static boolean isEnabled() {
        return config().enabled;
    }

    public static boolean isSceneReportEnabled() {
        return config().sceneReport;
    }

    public static boolean isThreadTidReportEnabled() {
        return config().threadTidReport;
    }

    public static boolean isLightThreadTidReportEnabled() {
        return config().lightThreadTidReport;
    }

    public static boolean isUsersCountReportEnabled() {
        return config().usersCountReport;
    }

    public static boolean isNetLatencyReportEnabled() {
        return config().netLatencyReport;
    }

    public static boolean isCpuLevelReportEnabled() {
        return config().cpuLevelReport;
    }

    public static boolean isGpuLevelReportEnabled() {
        return config().gpuLevelReport;
    }

    public static boolean isSceneTransformEnabled() {
        return config().sceneTransformEnabled;
    }

    public static void setCurrentScene(String scene) {
        currentScene = scene;
    }

    /** The install sign the game stored in the "tgpa" preferences. */
    public static String getInstallSign() {
        return SharedPrefUtil.get("install_sign", "");
    }

    public static void setLastReportTime(long time) {
        lastReportTime = time;
    }
}
