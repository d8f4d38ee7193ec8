/*
 * Keeps process-wide debug and identity settings in static fields that any caller can overwrite at
 * any time, with no validation or locking. SplashAdDynamicEngineManager reads the IP address, app
 * name and the three debug flags only when it starts creating an engine, so they must be set
 * before init or preWarmMosaicEngine to affect that engine.
 */
package com.tencent.ams.fusion.dynamic;

/**
 * ipAddress: 本地调试ip地址
 * isDebugJs: 传给MosaicConfig的js调试开关
 * isDebugTemplate: 传给MosaicConfig的模版调试开关
 */
public final class SplashAdDynamicConfig {

    private static String ipAddress = "";

    private static String tid = "";

    /**
     * When empty or null (TextUtils.isEmpty treats both alike), engine creation falls back to
     * MODULE_ID for the "PKAN" value.
     */
    private static String appName = "";

    private static String localFilePath = "";

    private static String localAssetPath = "";

    private static String adInfo = "";

    /**
     * True becomes "1" under the "PKIDM" engine key; false stores that key with a null value.
     */
    private static boolean isDebugMode = false;
    private static boolean isDebugJs = false;
    private static boolean isDebugTemplate = false;

    public static String getIpAddress() {
        return ipAddress;
    }

    /**
     * No null check here; whatever is set is passed as-is to DebugUtils.setDebugIpAddress at the
     * next engine creation.
     */
    public static void setIpAddress(String ipAddress) {
        SplashAdDynamicConfig.ipAddress = ipAddress;
    }

    public static String getTid() {
        return tid;
    }

    public static void setTid(String tid) {
        SplashAdDynamicConfig.tid = tid;
    }

    public static String getAppName() {
        return appName;
    }

    public static void setAppName(String appName) {
        SplashAdDynamicConfig.appName = appName;
    }

    public static String getLocalFilePath() {
        return localFilePath;
    }

    public static void setLocalFilePath(String localFilePath) {
        SplashAdDynamicConfig.localFilePath = localFilePath;
    }

    public static String getLocalAssetPath() {
        return localAssetPath;
    }

    public static void setLocalAssetPath(String localAssetPath) {
        SplashAdDynamicConfig.localAssetPath = localAssetPath;
    }

    public static String getAdInfo() {
        return adInfo;
    }

    public static void setAdInfo(String adInfo) {
        SplashAdDynamicConfig.adInfo = adInfo;
    }

    public static boolean isIsDebugMode() {
        return isDebugMode;
    }

    public static void setIsDebugMode(boolean isDebugMode) {
        SplashAdDynamicConfig.isDebugMode = isDebugMode;
    }

    public static boolean isIsDebugJs() {
        return isDebugJs;
    }

    public static void setIsDebugJs(boolean isDebugJs) {
        SplashAdDynamicConfig.isDebugJs = isDebugJs;
    }

    public static boolean isIsDebugTemplate() {
        return isDebugTemplate;
    }

    public static void setIsDebugTemplate(boolean isDebugTemplate) {
        SplashAdDynamicConfig.isDebugTemplate = isDebugTemplate;
    }
}
