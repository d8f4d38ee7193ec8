/*
 * Connects the app to a device vendor bridge through VendorBridgeManager and moves data both ways.
 * initVendorBridge runs first: it pushes header config, installs log and device helpers, and
 * starts a connection whose listener sets the bridge type and, when finished, posts start-up game
 * info and replays cached data. Outgoing game data passes through the send methods, which do
 * nothing while the type is NONE, filter keys with isSendable and rewrite scene values. Vendor
 * updates come back through the listener, where thermal values are throttled, mapped to a 0 to 2
 * frequency level and posted as JSON to TelemetryReporter.
 */
package com.belmeno.mgpa.gradish;

import android.os.SystemClock;
import android.text.TextUtils;

import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.mgpa.toolkit.util.DeviceUtil;
import com.belmeno.mgpa.toolkit.util.LogUtil;
import com.belmeno.mgpa.vendor.IVendorBridge;
import com.belmeno.mgpa.vendor.ServerConnectionListener;
import com.belmeno.mgpa.vendor.VendorBridgeManager;
import com.belmeno.mgpa.vendor.VendorBridgeType;
import com.belmeno.mgpa.vendor.VendorKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class VendorBridgeHelper {

    /**
     * Stays NONE until the connection listener reports success, and every send method returns
     * early while it is NONE, so game data sent before then is dropped.
     */
    private static VendorBridgeType bridgeType = VendorBridgeType.NONE;
    /**
     * Written only in onConnectFinished and read by isConnected; volatile so another thread sees
     * the change without locking.
     */
    private static volatile boolean connectFinished = false;

    /**
     * Last accepted thermal level and its elapsedRealtime time, shared by all three thermal keys;
     * the starting -1 matches a parsed level only if the vendor sends -1.
     */
    private static int lastThermalLevel = -1;
    private static long lastThermalTime = 0;

    // 将厂商上报的温控档位转换为 0~2 的频率档位
    private static int toVendorLevel(VendorBridgeType type, int level) {
        // Both name checks run before the switch and return, so a type matching them never reaches
        // the switch. For the first pair: 3 and above gives 2, exactly 2 gives 1, anything lower,
        // negatives included, gives 0.
        if (type != null) {
            if (type.getName().equalsIgnoreCase("huawei")
                || type.getName().equalsIgnoreCase("koghuawei")) {
                if (level >= 3) {
                    return 2;
                } else if (level == 2) {
                    return 1;
                } else {
                    return 0;
                }
            }
            // Here 2 and above gives 2 and 1 gives 1, so level 2 maps to 2, unlike the first pair
            // where it maps to 1.
            if (type.getName().equalsIgnoreCase("samsung2")) {
                if (level >= 2) {
                    return 2;
                } else if (level == 1) {
                    return 1;
                } else {
                    return 0;
                }
            }
        }

        switch (type) {
            // Same thresholds as the second name check: level 2 gives 2.
            case SOCKET:
            case KOGSOCKET:
            case VIVO_KOG_BINDER:
            case OPPO:
            case XIAOMI:
            case SAMSUNG_INTERNATIONAL:
                if (level >= 2) {
                    return 2;
                } else if (level == 1) {
                    return 1;
                } else {
                    return 0;
                }
            // Same thresholds as mapDefaultLevel: 1 or 2 gives 1, 3 and above gives 2.
            case VIVO_SOCKET:
            case VIVO_BINDER:
                if (level >= 3) {
                    return 2;
                } else if (level >= 1) {
                    return 1;
                } else {
                    return 0;
                }
            // Any other type, NONE included, uses mapDefaultLevel.
            default:
                return mapDefaultLevel(level);
        }
    }

    /**
     * Returns the key unchanged; every send path routes keys through it before handing them to
     * VendorBridgeManager.
     */
    private static int passThrough(int key) {
        return key;
    }

    /**
     * Parses value as an int and writes every field as a string; a value that does not parse lands
     * in the catch and returns null, which the caller logs.
     */
    private static String buildThermalJson(VendorBridgeType type, VendorKey key, String value) {
        try {
            int level = Integer.parseInt(value);
            JSONObject json = new JSONObject();
            // For example TEMPERATURE_LEVEL "3" under the default mapping gives the raw level "3",
            // the signal "2" and frequency level "2".
            if (key == VendorKey.TEMPERATURE_LEVEL) {
                json.put(VendorKey.TEMPERATURE_LEVEL.getKeyStr(), String.valueOf(level));
                json.put(VendorKey.FREQUENCY_SIGNAL.getKeyStr(), "2");
                json.put(VendorKey.FREQUENCY_LEVEL.getKeyStr(), String.valueOf(toVendorLevel(type, level)));
            } else if (key == VendorKey.FREQUENCY_LEVEL) {
                json.put(VendorKey.FREQUENCY_SIGNAL.getKeyStr(), "2");
                json.put(VendorKey.FREQUENCY_LEVEL.getKeyStr(), String.valueOf(toVendorLevel(type, level)));
            } else if (key == VendorKey.FREQUENCY_SIGNAL) {
                // A signal of 2 adds nothing, so the result is "{}"; any other key also yields
                // "{}". The caller treats that two-character string as empty.
                if (level != 2) {
                    json.put(VendorKey.FREQUENCY_SIGNAL.getKeyStr(), value);
                }
            }
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Negatives and 0 give 0, 1 and 2 give 1, 3 and above give 2.
     */
    private static int mapDefaultLevel(int level) {
        if (level >= 3) {
            return 2;
        } else if (level >= 1) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * One throttle for all three thermal keys; type and key are not consulted. A repeated level is
     * rejected at any time, and a new level is rejected if the last accepted one was under 5 s
     * ago. Rejected values are dropped, not queued.
     */
    private static boolean shouldSendThermal(VendorBridgeType type, VendorKey key, String value) {
        // A value that does not parse throws NumberFormatException out to the caller before any
        // state changes.
        int level = Integer.parseInt(value);
        if (level == lastThermalLevel) {
            return false;
        }

        long now = SystemClock.elapsedRealtime();
        if (now - lastThermalTime < 5 * 1000) {
            // 5s内只允许通知一次温度变化
            return false;
        }

        // State moves only on acceptance. Level 1 accepted at 10 s, level 2 at 12 s rejected (2 s
        // gap), level 2 at 16 s accepted because the stored level is still 1 and 6 s have passed.
        lastThermalLevel = level;
        lastThermalTime = now;

        return true;
    }

    /**
     * Turns configured vendor names into bridge types and drops names that map to NONE. Returns
     * null, not an empty list, when the config has no list, and that result goes straight to
     * checkAvailableVendorBridge.
     */
    private static ArrayList<VendorBridgeType> getAvailableBridges() {
        ArrayList<VendorBridgeType> results = new ArrayList<>();
        ArrayList<String> availableBridges = AppConfigHolder.getInstance().config.vendorConfig.getVendorList();
        if (availableBridges == null) {
            return null;
        }
        for (String str : availableBridges) {
            VendorBridgeType type = VendorBridgeType.getTypeByStr(str);
            if (type != VendorBridgeType.NONE) {
                results.add(type);
            }
        }

        return results;
    }

    /**
     * Each switch-gated category passes only when its FeatureSwitch flag is on, and
     * RESET_THREAD_TID and OPEN_ID never pass. Whatever survives goes to the cloud gameDataFilter,
     * which gets the key as a decimal string; with no filter loaded it passes.
     */
    private static boolean isSendable(int key, String value) {
        if (key == EventCategory.SCENE.getKey() && !FeatureSwitch.isSceneReportEnabled()) {
            return false;
        }
        if (key == EventCategory.THREAD_TID.getKey() && !FeatureSwitch.isThreadTidReportEnabled()) {
            return false;
        }
        if (key == EventCategory.LIGHT_THREAD_TID.getKey() && !FeatureSwitch.isLightThreadTidReportEnabled()) {
            return false;
        }
        if (key == EventCategory.RESET_THREAD_TID.getKey()) {
            return false;
        }
        if (key == EventCategory.USERS_COUNT.getKey() && !FeatureSwitch.isUsersCountReportEnabled()) {
            return false;
        }
        if (key == EventCategory.NET_LATENCY.getKey() && !FeatureSwitch.isNetLatencyReportEnabled()) {
            return false;
        }
        if (key == EventCategory.CPU_LEVEL.getKey() && !FeatureSwitch.isCpuLevelReportEnabled()) {
            return false;
        }
        if (key == EventCategory.GPU_LEVEL.getKey() && !FeatureSwitch.isGpuLevelReportEnabled()) {
            return false;
        }

        if (key == EventCategory.OPEN_ID.getKey()) {
            return false;
        }

        if (AppConfigHolder.getInstance().config.gameDataFilter != null) {
            return !AppConfigHolder.getInstance().config.gameDataFilter.isForbidden(String.valueOf(key), value);
        }

        return true;
    }

    /**
     * Sets up VendorBridgeManager in a fixed order: header data, then the log and OS helpers, then
     * the connection attempt whose listener drives the rest of this class. The send methods stay
     * inert until this runs, since only its listener moves bridgeType off NONE.
     */
    public static void initVendorBridge() {
        // 传入初始化多个 header 数据
        HeaderConfig headerConfig = AppConfigHolder.getInstance().config.headerConfig;
        // Each header value is passed under its fixed id only when it is non-empty; a missing
        // headerConfig skips both.
        if (headerConfig != null) {
            String userInfo = headerConfig.getUserInfo();
            if (!TextUtils.isEmpty(userInfo)) {
                VendorBridgeManager.setConfigData(1, userInfo);
            }

            String universalHeader = headerConfig.getUniversalHeader();
            if (!TextUtils.isEmpty(universalHeader)) {
                VendorBridgeManager.setConfigData(2, universalHeader);
            }
        }

        // Log calls go to LogUtil and brand and manufacturer come from DeviceUtil, so the bridge
        // library logs and identifies the device through this app's utilities.
        VendorBridgeManager.setProxyUtils(new IVendorBridge.LogTool() {
                                              @Override
                                              public boolean isDebugMode() {
                                                  return LogUtil.isDebugLogOpen();
                                              }

                                              @Override
                                              public void debug(String s) {
                                                  LogUtil.debug(s);
                                              }

                                              @Override
                                              public void error(String s) {
                                                  LogUtil.error(s);
                                              }

                                              @Override
                                              public void print(String s) {
                                                  LogUtil.print(s);
                                              }
                                          }, new IVendorBridge.OSTool() {
                                              @Override
                                              public String getBrand() {
                                                  return DeviceUtil.getProductBrand();
                                              }

                                              @Override
                                              public String getManufacturer() {
                                                  return DeviceUtil.getProductManufacture();
                                              }

                                          }
        );


        // The bridge list may be null when the config has none.
        VendorBridgeManager.checkAvailableVendorBridge(AppUtil.getAppContext(), getAvailableBridges(), new ServerConnectionListener() {
            @Override
            public void onConnectSuccess(VendorBridgeType type) {
                // The only write to bridgeType, which opens the send methods.
                bridgeType = type;
            }

            @Override
            public void onUpdatePhoneInfo(VendorKey key, String value) {
                LogUtil.debug("phone info update key: %d , value: %s", key.getKey(), String.valueOf(value));
                // Keys not listed here are ignored.
                switch (key) {
                    case CTRL_PRE_DOWNLOAD_SERVICE_SWITCH:
                        // If the put fails, the event is still posted, carrying "{}".
                        JSONObject js = new JSONObject();
                        try {
                            js.put("PreDownloadServiceSwitch", value);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        TelemetryReporter.getInstance().postEvent(new TelemetryEvent(ReportTarget.PRE_DOWNLOAD_SERVICE, js.toString()));
                        break;
                    case FrameInterpolation:
                        try {
                            JSONObject json = new JSONObject();
                            // Keyed by the numeric vendor key as a string; the same JSON is queued
                            // on the dispatcher's frame results and posted to the app.
                            json.put(String.valueOf(key.getKey()), value);
                            String jsonStr = json.toString();
                            VendorRequestDispatcher.frameResults.offer(jsonStr);
                            TelemetryReporter.getInstance().postEvent(new TelemetryEvent(ReportTarget.VENDOR, jsonStr));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case SuperResolution:
                        try {
                            JSONObject json = new JSONObject();
                            // Same handling as frame interpolation, but queued on the
                            // super-resolution results.
                            json.put(String.valueOf(key.getKey()), value);
                            String jsonStr = json.toString();
                            VendorRequestDispatcher.superResolutionResults.offer(jsonStr);
                            TelemetryReporter.getInstance().postEvent(new TelemetryEvent(ReportTarget.VENDOR, jsonStr));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case TEMPERATURE_LEVEL:
                    case FREQUENCY_LEVEL:
                    case FREQUENCY_SIGNAL:
                        // Throttled updates return out of the callback, so nothing is built or
                        // posted for them.
                        if (!shouldSendThermal(bridgeType, key, value)) {
                            LogUtil.debug("thermal state update frequency is limited!.");
                            return;
                        }
                        String thermalInfo = buildThermalJson(bridgeType, key, value);
                        // null means the value did not parse; a length of 2 or less is the empty
                        // "{}" produced for a signal of 2.
                        if (thermalInfo == null) {
                            LogUtil.error("wrapper vendor thermal data exception.");
                        } else if (thermalInfo.length() <= 2) {
                            LogUtil.error("wrapper vendor thermal data is empty, no need to send to app!");
                        } else {
                            TelemetryReporter.getInstance().postEvent(new TelemetryEvent(ReportTarget.VENDOR, thermalInfo));
                        }
                        break;
                    case UNIQUE_ID:
                        // Empty ids are not stored.
                        if (!TextUtils.isEmpty(value)) {
                            UniqueIdStore.save(value);
                        }
                        break;
                    default:
                }
            }

            @Override
            public void onConnectFail() {
            }

            @Override
            public void onConnectionBroken() {
            }

            @Override
            public void onConnectFinished() {
                // Set before the follow-up calls, so isConnected already returns true while
                // initial info and cached data are posted.
                connectFinished = true;

                // Start-up game info goes first, then the data cached before the connection
                // finished.
                sendInitialGameInfo();
                resendCachedData();
            }

            @Override
            public void onUpdatePhoneInfo(final String sceneKey, final String value) {
                // Keyed by the scene string; any exception while building the JSON drops the
                // update without a log.
                try {
                    JSONObject json = new JSONObject();
                    json.put(sceneKey, value);
                    String strInJson = json.toString();
                    TelemetryReporter.getInstance().postEvent(new TelemetryEvent(ReportTarget.VENDOR, strInJson));
                } catch (Exception e) {

                }

            }
        });
    }

    public static String getUniqueId() {
        // An empty string is the default passed with the unique id key.
        return VendorBridgeManager.getSystemData(VendorKey.UNIQUE_ID.getKeyStr(), "");
    }

    public static String getPreDownloadSwitch(String key) {
        // Stays "-1" if the vendor query throws.
        String ret = "-1";
        try {
            ret = VendorBridgeManager.getSystemData(VendorKey.CTRL_PRE_DOWNLOAD_SERVICE_SWITCH, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static boolean isConnected() {
        return connectFinished;
    }

    public static VendorBridgeType getVendorType() {
        return bridgeType;
    }

    public static boolean isSspAvailable() {
        return VendorBridgeManager.isSSPAvailable();
    }

    public static String getSspHardwareData() {
        return VendorBridgeManager.getSSPHardwareData();
    }

    /**
     * Returns the input scene when the transform switch is off, when no cloud mapping is loaded,
     * or when the mapping returns null.
     */
    public static String transformScene(String gameScene, VendorBridgeType type) {
        if (!FeatureSwitch.isSceneTransformEnabled()) {
            LogUtil.debug("do not need transform scene for vendor/game/channel.");
            return gameScene;
        }

        if (AppConfigHolder.getInstance().config.sceneTransformConfig == null) {
            LogUtil.debug("can't get transform scene config from cloud, ple check it.");
            return gameScene;
        }

        String str = AppConfigHolder.getInstance().config.sceneTransformConfig.transform(gameScene);
        if (str != null) {
            return str;
        }

        return gameScene;
    }

    /**
     * Only SCENE values are rewritten, and each rewrite also stores the result as the current
     * scene in FeatureSwitch, so every send path that carries a scene updates it; other keys pass
     * through.
     */
    private static String transformGameData(int key, String value) {
        if (key == EventCategory.SCENE.getKey()) {
            String str = transformScene(value, VendorBridgeManager.getAvailableVendorBridgeType());
            LogUtil.debug("Game data scene need transform, last: %s , new: %s", value, str);

            FeatureSwitch.setCurrentScene(str);

            return str;
        }

        return value;
    }

    /**
     * The bridge check comes first, then isSendable on the raw value, then the scene transform, so
     * the filter sees the untransformed scene.
     */
    public static void sendGameData(int key, String value) {
        if (bridgeType == VendorBridgeType.NONE) {
            return;
        }
        if (!isSendable(key, value)) {
            LogUtil.debug("game data key: %d & value: %s is forbidden to send to vendor.", key, value);
            return;
        }
        VendorBridgeManager.updateGameInfo(passThrough(key), transformGameData(key, value));
    }

    /**
     * Non-numeric keys throw in parseInt and are logged and skipped, and forbidden pairs are
     * skipped; the remaining map is sent even if it is empty.
     */
    public static void sendGameInfo(HashMap<String, String> map) {
        if (bridgeType == VendorBridgeType.NONE) {
            return;
        }

        HashMap<Integer, String> hashMap = new HashMap<>();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            String k = entry.getKey();
            int key = -1;
            try {
                key = Integer.parseInt(k);
                String value = entry.getValue();
                if (!isSendable(key, value)) {
                    LogUtil.debug("game data in map key: %d & value: %s is forbidden to send to vendor.", key, value);
                    continue;
                }
                key = passThrough(key);
                // The key here is the passThrough result, which equals the parsed key.
                value = transformGameData(key, value);
                hashMap.put(key, value);
            } catch (Exception e) {
                LogUtil.debug("game data for vendor transform exception. key: %s", k);
            }
        }
        VendorBridgeManager.updateGameInfo(hashMap);
    }

    /**
     * Game entries are checked by isSendable but SSP entries are not; both are transformed. SSP
     * entries are added second, so one with the same key replaces the game entry. A null sspMap is
     * allowed.
     */
    public static void sendGameAndSspInfo(HashMap<String, String> gameMap, HashMap<String, String> sspMap) {
        if (bridgeType == VendorBridgeType.NONE) {
            return;
        }

        HashMap<Integer, String> hashMap = new HashMap<>();
        for (Map.Entry<String, String> entry : gameMap.entrySet()) {
            try {
                int key = Integer.parseInt(entry.getKey());
                String value = entry.getValue();
                if (isSendable(key, value)) {
                    hashMap.put(passThrough(key), transformGameData(key, value));
                }
            } catch (Exception e) {
                LogUtil.debug("game key data shouldn't be a string, ple check! key: %s", entry.getKey());
            }
        }

        if (sspMap != null) {
            for (Map.Entry<String, String> entry : sspMap.entrySet()) {
                try {
                    int key = Integer.parseInt(entry.getKey());
                    String value = entry.getValue();
                    hashMap.put(passThrough(key), transformGameData(key, value));
                } catch (Exception e) {
                    LogUtil.debug("ssp key data shouldn't be a string, ple check! key: %s", entry.getKey());
                }
            }
        }

        VendorBridgeManager.updateGameInfoToSSP(hashMap);
    }

    /**
     * Only the single pair is checked, and it is put untransformed; gameInfo entries skip the
     * check but are transformed, and one with the same key replaces the pair. Without gameInfo the
     * pair goes through the two-argument call.
     */
    public static void sendGameInfoToSsp(int key, String value, HashMap<String, String> gameInfo) {
        if (bridgeType == VendorBridgeType.NONE) {
            return;
        }

        if (!isSendable(key, value)) {
            return;
        }
        if (gameInfo != null) {
            HashMap<Integer, String> hashMap = new HashMap<>();
            hashMap.put(key, value);
            for (Map.Entry<String, String> entry : gameInfo.entrySet()) {
                try {
                    int k = Integer.parseInt(entry.getKey());
                    String v = entry.getValue();
                    k = passThrough(k);
                    v = transformGameData(k, v);
                    hashMap.put(k, v);
                } catch (Exception e) {
                    LogUtil.debug("ssp key data shouldn't be a string, ple check!");
                }
            }

            VendorBridgeManager.updateGameInfoToSSP(hashMap);
        } else {
            VendorBridgeManager.updateGameInfoToSSP(key, value);
        }
    }

    private static void sendInitialGameInfo() {
        // SCENE is always sent as START; the net latency scene and each enabled network flag, sent
        // as "1", are added only when set. All go out through TelemetryReporter, not straight to
        // the bridge.
        HashMap<Object, String> initData = new HashMap<>();
        initData.put(EventCategory.SCENE.getKeyObject(), SceneName.START.getValue());
        if (!TextUtils.isEmpty(AppConfigHolder.getInstance().config.netLatencyOptScene)) {
            initData.put(EventCategory.NET_LATENCY_OPT_SCENE.getKeyObject(), AppConfigHolder.getInstance().config.netLatencyOptScene);
        }
        if (FeatureSwitch.netOptimizeConfig.localWifiOptimize) {
            initData.put(EventCategory.LOCAL_WIFI_OPTIMIZE.getKeyObject(), "1");
        }
        if (FeatureSwitch.netOptimizeConfig.wifiUplinkOptimize) {
            initData.put(EventCategory.WIFI_UPLINK_OPTIMIZE.getKeyObject(), "1");
        }
        if (FeatureSwitch.netOptimizeConfig.netSmartSelection) {
            initData.put(EventCategory.NET_SMART_SELECTION.getKeyObject(), "1");
        }
        TelemetryReporter.getInstance().postDataMap(initData);
    }

    /**
     * Numeric keys from the cache are batched into one map posted once, string keys are posted one
     * at a time, and other key types are logged and dropped.
     */
    public static void resendCachedData() {
        ConcurrentHashMap<Object, String> cached = FeatureSwitch.cachedGameData;
        if (cached == null || cached.size() <= 0) {
            LogUtil.debug("no cache data need to resend.");
        } else {
            HashMap<Object, String> data = new HashMap<>();
            for (Map.Entry<Object, String> entry : FeatureSwitch.cachedGameData.entrySet()) {
                if (entry.getKey() instanceof Number) {
                    data.put(entry.getKey(), String.valueOf(entry.getValue()));
                } else if (entry.getKey() instanceof String) {
                    TelemetryReporter.getInstance().postData(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
                } else {
                    LogUtil.error("cache data format is not matched.");
                }
            }

            TelemetryReporter.getInstance().postDataMap(data);

            // Clearing to null makes a later call find no cache, so the data is replayed once.
            FeatureSwitch.cachedGameData = null;
        }

        // Runs whether or not there was cached data.
        VendorReadyHandler.onVendorReady();
    }

    public static String querySystemData(VendorKey key, String value) {
        // Stays "" if the query throws.
        String ret = "";
        try {
            ret = VendorBridgeManager.getSystemData(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
}
