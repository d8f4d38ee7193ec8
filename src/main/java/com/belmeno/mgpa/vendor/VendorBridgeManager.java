/*
 * Acts as a static entry point that finds a working vendor channel on the device, then routes
 * system-data queries and game-info updates to it. checkAvailableVendorBridge builds a linked
 * chain of bridge objects from a list of types, starts the check on the chain head, and receives
 * every result through one shared callback. A bridge that reports success is kept in a volatile
 * static field that the later query and update methods read. Strategy and scene support parsed
 * from vendor data, and the cached unique ID, live in the VendorConfigHolder singleton, so the
 * support checks answer false until that data has arrived.
 */
package com.belmeno.mgpa.vendor;

import android.content.Context;
import android.text.TextUtils;

import com.belmeno.mgpa.vendor.utils.AppUtil;
import com.belmeno.mgpa.vendor.utils.BridgeCallback;
import com.belmeno.mgpa.vendor.utils.BinderV1Bridge;
import com.belmeno.mgpa.vendor.utils.BinderV2Bridge;
import com.belmeno.mgpa.vendor.utils.ConfigUtil;
import com.belmeno.mgpa.vendor.utils.HuaweiBridge;
import com.belmeno.mgpa.vendor.utils.KogHuaweiBridge;
import com.belmeno.mgpa.vendor.utils.KogSocketBridge;
import com.belmeno.mgpa.vendor.utils.LocalSocketBridge;
import com.belmeno.mgpa.vendor.utils.LogUtil;
import com.belmeno.mgpa.vendor.utils.OSUtil;
import com.belmeno.mgpa.vendor.utils.OppoCosaBridge;
import com.belmeno.mgpa.vendor.utils.OppoOifaceBridge;
import com.belmeno.mgpa.vendor.utils.SamsungBridgeHost;
import com.belmeno.mgpa.vendor.utils.SamsungCommonBridge;
import com.belmeno.mgpa.vendor.utils.StandardBinderV1Bridge;
import com.belmeno.mgpa.vendor.utils.StandardBinderV2Bridge;
import com.belmeno.mgpa.vendor.utils.StrategySupportInfo;
import com.belmeno.mgpa.vendor.utils.VendorBridgeBase;
import com.belmeno.mgpa.vendor.utils.VendorConfigHolder;
import com.belmeno.mgpa.vendor.utils.VivoBinderBridge;
import com.belmeno.mgpa.vendor.utils.VivoKogBinderBridge;
import com.belmeno.mgpa.vendor.utils.VivoSocketBridge;
import com.belmeno.mgpa.vendor.utils.XiaomiBridge;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * All members are static, so the state is process-wide: one stored bridge plus the shared config
 * holder.
 */
public class VendorBridgeManager {

    private static final String TAG = "VendorBridge";

    /**
     * Keys accepted by setConfigData: 1 sets the vivo permission code, 2 sets the vivo game flags.
     */
    public static final int CONFIG_KEY_VIVO_PERMISSION_CODE = 1;
    public static final int CONFIG_KEY_VIVO_GAME_FLAGS = 2;
    /**
     * Null until a bridge reports success; the only write is in the shared callback, so nothing
     * shown here ever resets it to null.
     */
    private static volatile IVendorBridge sAvailableVendorBridge;

    /**
     * 判断当前设备有没有可用的vendor bridge适配器
     *
     * @param context  context
     * @param listener 当前设备是否可用vendor bridge适配器的监听器
     */
    public static void checkAvailableVendorBridge(final Context context, final ServerConnectionListener listener) {
        // Uses the manufacturer-based default list, so callers need not know which channels exist.
        checkAvailableVendorBridge(context, getDefaultBridgeTypeList(), listener);
    }

    /**
     * 指定几种适配器来检查 判断当前设备有没有可用的vendor bridge适配器
     *
     * @param context         context
     * @param adapterTypeList 指定的适配器类型，内容非空的时候才会起作用。通常情况下都可以命令给list参数传null，由SDK内置的适配器选择方式选取
     * @param listener        当前设备是否可用vendor bridge适配器的监听器
     */
    public static void checkAvailableVendorBridge(final Context context, final ArrayList<VendorBridgeType> adapterTypeList, final ServerConnectionListener listener) {

        // Returns without calling the listener when a bridge is already stored, so a repeat check
        // neither reconnects nor reports anything; this test runs even before the null checks
        // below.
        if (getAvailableVendorBridgeAdapter() != null) {
            LogUtil.debug("vendor bridge is connected, needn't check again! bridge type: %s", getAvailableVendorBridgeType().getName());
            return;
        }

        if (context == null) {
            LogUtil.error("the context for check vendor bridge should not be null!");
            return;
        }

        // AppUtil is initialised before the listener check, so a call with a null listener still
        // initialises it before returning.
        AppUtil.init(context);

        if (listener == null) {
            LogUtil.error("the listener should not be null!");
            return;
        }

        // The fallback recurses once with the default list, which always holds at least five
        // types, so the recursion cannot repeat.
        if (adapterTypeList == null || adapterTypeList.size() == 0) {
            LogUtil.print("vendor bridge list is null or empty, use local default to check!");
            checkAvailableVendorBridge(context, getDefaultBridgeTypeList(), listener);
            return;
        }

        // One callback object is shared by every bridge in the chain; each event is forwarded to
        // the caller's listener, and only onConnectSuccess and the data updates change shared
        // state.
        BridgeCallback callback = new BridgeCallback() {
            @Override
            public void onConnectFinished() {
                listener.onConnectFinished();
            }

            @Override
            public void onConnectSuccess(final IVendorBridge adapter) {
                LogUtil.print("vendor bridge check success! type: " + adapter.getBridgeType().getName());
                // The write is synchronized on the class while readers rely on the field being
                // volatile; a later success from another bridge would overwrite the stored one.
                synchronized (VendorBridgeManager.class) {
                    sAvailableVendorBridge = adapter;
                }
                // The type is read back from the field just written, so the listener receives the
                // adapter's own type.
                listener.onConnectSuccess(getAvailableVendorBridgeType());
            }

            @Override
            public void onConnectionBroken(IVendorBridge adapter) {
                LogUtil.debug("vendor bridge is broken! type: %s", adapter.getBridgeType().getName());
                // The stored bridge is not cleared on a break, so getAvailableVendorBridgeAdapter
                // keeps returning it and a new check still returns early.
                listener.onConnectionBroken();
            }

            @Override
            public void onConnectFail(IVendorBridge adapter) {
                LogUtil.debug("vendor bridge check failed! type: %s", adapter.getBridgeType().getName());
                listener.onConnectFail();
            }

            @Override
            public void onUpdatePhoneInfo(final VendorKey key, final String value) {
                String data = value;
                switch (key) {
                    /*
                     * 从vendor获得玩法列表数据，保存到VendorConfigHolder.strategyInfo
                     */
                    case STRATEGY_SUPPORT:
                        VendorConfigHolder config = VendorConfigHolder.getInstance();
                        if (TextUtils.isEmpty(data)) {
                            LogUtil.debug("the vendor strategy get null, maybe device is not support!");
                            break;
                        }
                        try {
                            LogUtil.debug("the vendor strategy json: %s", data);
                            // Invalid JSON throws here, before strategyInfo is replaced, so
                            // earlier parsed info survives a bad payload.
                            JSONObject jsonObject = new JSONObject(data);
                            // Each successful parse replaces strategyInfo with a fresh object,
                            // dropping any earlier strategy and scene lists.
                            config.strategyInfo = new StrategySupportInfo();

                            String strategyStr = "";
                            // The literal SupportFunc key wins when both keys exist; if neither
                            // exists the string stays empty and the strategy list stays null,
                            // which makes isStrategySupported return false.
                            if (jsonObject.has("SupportFunc")) {
                                strategyStr = jsonObject.optString("SupportFunc");
                            } else if (jsonObject.has(VendorKey.STRATEGY_SUPPORT.getKeyStr())) {
                                strategyStr = jsonObject.optString(VendorKey.STRATEGY_SUPPORT.getKeyStr());
                            }
                            if (!TextUtils.isEmpty(strategyStr)) {
                                // Brackets are stripped only when both appear, then items are
                                // split on commas. Example: "[1,2,abc]" becomes "1,2,abc", each
                                // piece goes through VendorStrategy.getStrategy, and any that map
                                // to NOT_FOUND are dropped.
                                if (strategyStr.contains("[") && strategyStr.contains("]")) {
                                    strategyStr = strategyStr.replace("[", "").replace("]", "");
                                }
                                for (String item : strategyStr.split(",")) {
                                    VendorStrategy strategy = VendorStrategy.getStrategy(item);
                                    if (strategy != VendorStrategy.NOT_FOUND) {
                                        // The list is created lazily, so it stays null rather than
                                        // empty when no item matches.
                                        if (config.strategyInfo.strategyList == null) {
                                            config.strategyInfo.strategyList = new ArrayList<>();
                                        }
                                        config.strategyInfo.strategyList.add(strategy);
                                    }
                                }
                            }

                            String sceneStr = "";
                            // Same precedence as for strategies: SupportScene first, then the
                            // SCENE_SUPPORT key string.
                            if (jsonObject.has("SupportScene")) {
                                sceneStr = jsonObject.optString("SupportScene");
                            } else if (jsonObject.has(VendorKey.SCENE_SUPPORT.getKeyStr())) {
                                sceneStr = jsonObject.optString(VendorKey.SCENE_SUPPORT.getKeyStr());
                            }
                            if (!TextUtils.isEmpty(sceneStr)) {
                                if (sceneStr.contains("[") && sceneStr.contains("]")) {
                                    sceneStr = sceneStr.replace("[", "").replace("]", "");
                                }
                                // Example: "[3,7,x]" yields scenes 3 and 7, while "x" fails
                                // parseInt and is skipped; pieces are not trimmed, so a padded
                                // item such as " 7" is skipped too.
                                for (String item : sceneStr.split(",")) {
                                    try {
                                        int scene = Integer.parseInt(item);
                                        if (config.strategyInfo.sceneList == null) {
                                            config.strategyInfo.sceneList = new ArrayList<>();
                                        }
                                        config.strategyInfo.sceneList.add(scene);
                                    } catch (Exception ignored) {
                                        // 非数字的场景id直接跳过
                                    }
                                }
                            }

                            // IsSupport only produces a log line; it neither clears nor gates the
                            // lists parsed above.
                            int isSupport = jsonObject.optInt("IsSupport", 0);
                            if (isSupport != 1)
                                LogUtil.debug("this vendor device don't support any strategy!");
                        } catch (Exception ex) {
                            // Parse errors are logged and swallowed, so the raw value is still
                            // forwarded to the listener below.
                            LogUtil.error("the vendor strategy json parse exception!");
                        }
                        break;
                    /*
                     * 从vendor获得唯一ID，保存到VendorConfigHolder.uniqueId
                     */
                    case UNIQUE_ID:
                        if (TextUtils.isEmpty(data)) {
                            LogUtil.error("the vendor unique id is empty, ple check!");
                            break;
                        }
                        // Cached for getSystemData, which then answers UNIQUE_ID without asking
                        // the bridge; an empty value leaves any earlier ID in place.
                        VendorConfigHolder.getInstance().uniqueId = data;
                        break;
                }
                // Every key, parsed or not, is forwarded with its original string unless it is
                // marked blocked.
                if (key.block()) {
                    LogUtil.debug("this vendor data shouldn't send to app, key: %d", key.getKey());
                } else
                    listener.onUpdatePhoneInfo(key, value);
            }

            @Override
            public void onUpdatePhoneInfo(final String key, final String value) {
                // Keys that did not map to a VendorKey are forwarded unconditionally, with no
                // parsing and no block check.
                listener.onUpdatePhoneInfo(key, value);
                LogUtil.debug("the callback key is not found in vendor key definition, key: %s, value: %s", key, value);
            }
        };
        // The head is a bare VendorBridgeBase whose successor links lead through the created
        // bridges in list order. Types for which getVendorBridge returns null are left out of the
        // chain, and checkVendorServer is called only on the head.
        VendorBridgeBase vendorBridge = new VendorBridgeBase();
        VendorBridgeBase curVendorBridge = vendorBridge;
        for (VendorBridgeType type : adapterTypeList) {
            VendorBridgeBase bridge = getVendorBridge(type);
            if (bridge != null) {
                bridge.callback = callback;
                curVendorBridge.successor = bridge;
                curVendorBridge = bridge;
            }
        }
        vendorBridge.checkVendorServer();
    }

    /**
     * 获取当前设备的系统数据
     */
    public static String getSystemData(VendorKey key, String data) {
        String value = null;
        // Only UNIQUE_ID has a cache; a non-null cached ID short-circuits the bridge call, while
        // other keys or an empty cache go to the stored bridge, or yield null when none is stored.
        switch (key) {
            /*
             * 获取厂商唯一ID，存在VendorConfigHolder.uniqueId，如果这里为null，再传给厂商获取
             */
            case UNIQUE_ID:
                value = VendorConfigHolder.getInstance().uniqueId;
                break;
        }
        if (value != null) {
            return value;
        }
        if (getAvailableVendorBridgeAdapter() == null) {
            LogUtil.debug("no vendor bridge is available!");
            return null;
        }
        return getAvailableVendorBridgeAdapter().getSystemData(key, data);
    }

    /**
     * 获取当前设备的系统数据
     *
     * @param keyStr key名字
     */
    public static String getSystemData(String keyStr, String data) {
        // Unknown key names return null without touching the cache or the bridge.
        VendorKey vendorKey = VendorKey.getVendorKey(keyStr);
        if (vendorKey != VendorKey.UNKNOWN) {
            return getSystemData(vendorKey, data);
        } else {
            LogUtil.debug("don't support this vendor key to get system data! key: %s", keyStr);
            return null;
        }
    }

    /**
     * 获取当前设备的SSP硬件数据
     */
    public static String getSSPHardwareData() {
        // Without a stored bridge the result is the literal string ERROR, not null, so callers
        // must compare against it.
        if (getAvailableVendorBridgeAdapter() != null) {
            return getAvailableVendorBridgeAdapter().getSSPHardwareData();
        } else {
            LogUtil.debug("no vendor bridge is available!");
            return "ERROR";
        }
    }

    /**
     * 判断SSP是否可用
     */
    public static boolean isSSPAvailable() {
        // Reports false when no bridge is stored, the same answer as an unavailable SSP.
        if (getAvailableVendorBridgeAdapter() != null) {
            return getAvailableVendorBridgeAdapter().isSSPAvailable();
        } else {
            LogUtil.debug("no vendor bridge is available!");
            return false;
        }
    }

    /**
     * 判断设备是否支持特定的玩法
     *
     * @param strategy 玩法类型
     */
    public static boolean isStrategySupported(VendorStrategy strategy) {
        VendorConfigHolder config = VendorConfigHolder.getInstance();
        // Reads only the parsed list, not the bridge, so it answers false until strategy data has
        // been parsed with at least one match.
        if (config.strategyInfo != null && config.strategyInfo.strategyList != null) {
            return config.strategyInfo.strategyList.contains(strategy);
        }
        return false;
    }

    /**
     * 判断设备是否支持特定的场景
     */
    public static boolean isSceneSupported(int scene) {
        VendorConfigHolder config = VendorConfigHolder.getInstance();
        // Same rule as strategies: false until at least one numeric scene has been parsed.
        if (config.strategyInfo != null && config.strategyInfo.sceneList != null) {
            return config.strategyInfo.sceneList.contains(scene);
        }
        return false;
    }

    /**
     * 把当前游戏信息存到厂商层
     */
    public static void updateGameInfo(int key, String value) {
        // Updates without a stored bridge are dropped after a log line; nothing is queued for
        // later.
        if (getAvailableVendorBridgeAdapter() != null) {
            getAvailableVendorBridgeAdapter().updateGameInfo(key, value);
        } else {
            LogUtil.debug("no vendor bridge is available!");
        }
    }

    /**
     * 把当前游戏信息存到厂商层
     */
    public static void updateGameInfo(GameKey key, String value) {
        // Converts the enum to its int key and reuses the int overload.
        updateGameInfo(key.getKey(), value);
    }

    /**
     * 把当前游戏信息存到厂商层
     */
    public static void updateGameInfo(HashMap<Integer, String> gameInfos) {
        // An empty map returns before the bridge check, so nothing is logged or sent.
        if (gameInfos.size() <= 0) return;
        if (getAvailableVendorBridgeAdapter() != null) {
            getAvailableVendorBridgeAdapter().updateGameInfo(gameInfos);
        } else {
            LogUtil.debug("no vendor bridge is available!");
        }
    }

    /**
     * 把当前游戏信息存到平台层
     */
    public static void updateGameInfoToSSP(int key, String value) {
        if (getAvailableVendorBridgeAdapter() != null) {
            getAvailableVendorBridgeAdapter().updateGameInfoToSSP(key, value);
        } else {
            LogUtil.debug("no vendor bridge is available!");
        }
    }

    /**
     * 把当前游戏信息存到平台层
     */
    public static void updateGameInfoToSSP(HashMap<Integer, String> gameInfos) {
        // An empty map returns before the bridge check, so nothing is logged or sent.
        if (gameInfos.size() <= 0) return;
        if (getAvailableVendorBridgeAdapter() != null) {
            getAvailableVendorBridgeAdapter().updateGameInfoToSSP(gameInfos);
        } else {
            LogUtil.debug("no vendor bridge is available!");
        }
    }

    /**
     * 获取当前可用的vendor bridge适配器
     *
     * @return 可用的vendor bridge适配器
     */
    public static IVendorBridge getAvailableVendorBridgeAdapter() {
        return sAvailableVendorBridge;
    }

    public static VendorBridgeType getAvailableVendorBridgeType() {
        // Returns NONE instead of null so callers always get a type to log or compare.
        if (sAvailableVendorBridge == null) {
            return VendorBridgeType.NONE;
        }
        return sAvailableVendorBridge.getBridgeType();
    }

    /**
     * 根据设备厂商获取要检查的bridge列表
     */
    private static ArrayList<VendorBridgeType> getDefaultBridgeTypeList() {
        ArrayList<VendorBridgeType> defaultBridgeTypeList = new ArrayList<>();
        String manufacturer = OSUtil.getManufacturer();
        // Four binder types head every list, so they come first in the chain. Example:
        // manufacturer HONOR lowercases to honor and gives six types, ending with HUAWEI then
        // KOGSOCKET; an unmatched manufacturer gets SOCKET as its fifth and last.
        defaultBridgeTypeList.add(VendorBridgeType.TGPABINDER_INTERNATIONAL);
        defaultBridgeTypeList.add(VendorBridgeType.TGPABINDER_COMMON);
        defaultBridgeTypeList.add(VendorBridgeType.STANDARD_BINDER_V2);
        defaultBridgeTypeList.add(VendorBridgeType.STANDARD_BINDER_V1);
        // Matching uses the lowercased manufacturer, so the case of the reported name does not
        // matter.
        switch (manufacturer.toLowerCase()) {
            case "huawei":
            case "honor":
                defaultBridgeTypeList.add(VendorBridgeType.HUAWEI);
                defaultBridgeTypeList.add(VendorBridgeType.KOGSOCKET);
                break;
            case "vivo"://vivo device
                defaultBridgeTypeList.add(VendorBridgeType.VIVO_SOCKET);
                defaultBridgeTypeList.add(VendorBridgeType.VIVO_KOG_BINDER);
                defaultBridgeTypeList.add(VendorBridgeType.VIVO_BINDER);
                break;
            case "oppo"://oppo device
            case "oneplus":
            case "realme":
                defaultBridgeTypeList.add(VendorBridgeType.OPPO_COSA);
                defaultBridgeTypeList.add(VendorBridgeType.OPPO);
                defaultBridgeTypeList.add(VendorBridgeType.KOGSOCKET);
                break;
            case "xiaomi":
            case "blackshark":
                defaultBridgeTypeList.add(VendorBridgeType.XIAOMI);
                defaultBridgeTypeList.add(VendorBridgeType.SOCKET);
                break;
            case "samsung":
                defaultBridgeTypeList.add(VendorBridgeType.SAMSUNG_INTERNATIONAL);
                defaultBridgeTypeList.add(VendorBridgeType.SAMSUNG_COMMON);
                break;
            default:
                defaultBridgeTypeList.add(VendorBridgeType.SOCKET);
                break;
        }
        return defaultBridgeTypeList;
    }

    /**
     * 根据bridge的类型返回bridge
     */
    private static VendorBridgeBase getVendorBridge(VendorBridgeType bridgeType) {
        VendorBridgeBase bridge;
        // A new instance is built on every call, so each check gets fresh bridges. Types with no
        // case, such as NONE, give null after an error log, and the chain builder skips them.
        switch (bridgeType) {
            case HUAWEI:
                bridge = new HuaweiBridge();
                break;
            case KOGHUAWEI:
                bridge = new KogHuaweiBridge();
                break;
            case SOCKET:
                bridge = new LocalSocketBridge();
                break;
            case KOGSOCKET:
                bridge = new KogSocketBridge();
                break;
            case OPPO:
                bridge = new OppoOifaceBridge();
                break;
            case OPPO_COSA:
                bridge = new OppoCosaBridge();
                break;
            case XIAOMI:
                bridge = new XiaomiBridge();
                break;
            case VIVO_SOCKET:
                bridge = new VivoSocketBridge();
                break;
            case VIVO_KOG_BINDER:
                bridge = new VivoKogBinderBridge();
                break;
            case VIVO_BINDER:
                bridge = new VivoBinderBridge();
                break;
            case SAMSUNG_COMMON:
                bridge = new SamsungCommonBridge();
                break;
            case SAMSUNG_INTERNATIONAL:
                bridge = new SamsungBridgeHost();
                break;
            case TGPABINDER_COMMON:
                bridge = new BinderV1Bridge();
                break;
            case TGPABINDER_INTERNATIONAL:
                bridge = new BinderV2Bridge();
                break;
            case STANDARD_BINDER_V1:
                bridge = new StandardBinderV1Bridge();
                break;
            case STANDARD_BINDER_V2:
                bridge = new StandardBinderV2Bridge();
                break;
            default:
                bridge = null;
                LogUtil.error("vendor bridge get instance failed, no bridge type is found, ple check the config!");
                break;
        }
        return bridge;
    }

    /**
     * Installs the given tools in LogUtil and OSUtil, which this class uses for all its logging
     * and for the manufacturer lookup.
     */
    public static void setProxyUtils(IVendorBridge.LogTool logTool, IVendorBridge.OSTool osTool) {
        LogUtil.setProxy(logTool);
        OSUtil.setProxy(osTool);
    }

    public static void setConfigData(int key, String value) {
        // Keys other than the two constants are ignored without any log line.
        switch (key) {
            case CONFIG_KEY_VIVO_PERMISSION_CODE:
                ConfigUtil.setVivoPermissionCode(value);
                break;
            case CONFIG_KEY_VIVO_GAME_FLAGS:
                ConfigUtil.setVivoGameFlags(value);
                break;
            default:
                break;
        }
    }
}
