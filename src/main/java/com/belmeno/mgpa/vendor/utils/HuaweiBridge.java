/*
 * Adapts the Huawei GameKit service to the vendor-bridge interface. isAvailable registers the
 * game's package with GameManager and installs a callback that parses the JSON phone info GameKit
 * pushes back and forwards it to the shared callback. The updateGameInfo overloads resolve each
 * GameKey through the HuaweiGameInfoKey table and tag the JSON with the category's MessageType.
 * Every message then goes through updateGameInfo(String), which sends only once registration has
 * succeeded. playingReported makes the playing status edge-triggered across scene updates, so only
 * transitions into or out of PLAYING produce a Status message.
 */
package com.belmeno.mgpa.vendor.utils;

import com.huawei.game.gamekit.GameManager;
import com.belmeno.mgpa.vendor.GameKey;
import com.belmeno.mgpa.vendor.GameSceneID;
import com.belmeno.mgpa.vendor.VendorBridgeType;
import com.belmeno.mgpa.vendor.VendorErrCode;
import com.belmeno.mgpa.vendor.VendorKey;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * 华为gameKitSDK的适配类，封装华为gameKitSDK的相关功能接口
 */
public class HuaweiBridge extends VendorBridgeBase {

    /**
     * Set by isAvailable on each registration attempt; every updateGameInfo overload returns
     * without sending while it is false, so reports made before a successful registration are
     * dropped rather than queued.
     */
    public boolean registered = false;

    /**
     * Records whether Status 1 was the last playing status sent, so repeated PLAYING scene IDs
     * send Status 1 once and a later MAIN_UI, SCENE_LOAD or DEFAULT scene sends Status 0 once.
     */
    public boolean playingReported = false;


    @Override
    public VendorBridgeType getBridgeType() {
        return VendorBridgeType.HUAWEI;
    }


    /**
     * Reports connection success only when registration succeeds, but calls checkSuccessor in both
     * cases, so the check moves on whether or not this bridge is usable.
     */
    @Override
    public final void checkVendorServer() {
        if (isAvailable() == VendorErrCode.SUCCESS) {
            LogUtil.debug("huawei gamekit sdk is available.");
            callback.onConnectSuccess(this);
        } else {
            LogUtil.debug("huawei gamekit sdk is not available.");
        }

        checkSuccessor();
    }


    /**
     * Each call re-registers with GameManager and installs a fresh callback; registered is set to
     * match the result, so a failing later call also stops further updates.
     */
    @Override
    public final VendorErrCode isAvailable() {
        // Payloads are told apart by key: one with IsSupport is forwarded whole as
        // STRATEGY_SUPPORT, one with TempCurLevel is reduced to that value, and anything else
        // becomes one callback per top-level key, under its VendorKey if recognised or its raw
        // JSON name otherwise. Parse failures are logged and the message is dropped.
        GameManager.GameCallBack gameCallback = new GameManager.GameCallBack() {
            @Override
            public void onPhoneInfoUpdated(String s) {
                try {
                    LogUtil.debug("huawei gamekit callback: %s", s);

                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.has("IsSupport")) {
                        callback.onUpdatePhoneInfo(VendorKey.STRATEGY_SUPPORT, s);
                    } else if (jsonObject.has("TempCurLevel")) {
                        s = jsonObject.getString("TempCurLevel");
                        callback.onUpdatePhoneInfo(VendorKey.TEMPERATURE_LEVEL, s);
                    } else {
                        Iterator<String> keys = jsonObject.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            VendorKey vendorKey = VendorKey.getVendorKey(key);
                            if (vendorKey != VendorKey.UNKNOWN) {
                                callback.onUpdatePhoneInfo(vendorKey, jsonObject.getString(key));
                            } else {
                                callback.onUpdatePhoneInfo(key, jsonObject.getString(key));
                            }
                        }
                    }
                } catch (Exception e) {
                    LogUtil.error("huawei gamekit callback data parse exception!");
                }
            }
        };

        if (GameManager.getGameManager().registerGame(AppUtil.getGamePackageName(), gameCallback, AppUtil.getAppContext())) {
            registered = true;
            return VendorErrCode.SUCCESS;
        }

        registered = false;

        return VendorErrCode.HUAWEI_GAMEKIT_NOT_SUPPORT;
    }


    /**
     * A value "60" for GameKey.FPS maps to CurrentFps in GAME_SCENE_DATA and is sent as
     * {"CurrentFps":"60","MessageType":3}; a SCENE key additionally triggers a playing-status
     * message below.
     */
    @Override
    public final void updateGameInfo(int key, String value) {
        if (registered) {
            StringBuilder builder = new StringBuilder("");

            // 此处key为GameKey中的枚举key
            HuaweiGameInfoKey huaweiGameInfoKey = null;
            // STATUS has a null GameKey and is skipped by this check, so it is never matched here;
            // only the scene branch below emits it.
            for (HuaweiGameInfoKey jsonKey : HuaweiGameInfoKey.values()) {
                if (jsonKey.gameKey != null && jsonKey.gameKey.getKey() == key) {
                    huaweiGameInfoKey = jsonKey;
                    break;
                }
            }

            if (huaweiGameInfoKey != null) {
                // 发现对应关系，根据custome key进行上报
                String jsonKeyName = huaweiGameInfoKey.jsonKey;

                // The second scan finds the entry again by its JSON name to take its category;
                // since names in the table are distinct and the scan stops at the first match, it
                // lands on the same entry found above.
                huaweiGameInfoKey = null;
                HuaweiDataCategory category = HuaweiDataCategory.NO_DEFINITION;
                for (HuaweiGameInfoKey jsonKey : HuaweiGameInfoKey.values()) {
                    if (jsonKey.jsonKey.equals(jsonKeyName)) {
                        huaweiGameInfoKey = jsonKey;
                        break;
                    }
                }
                if (huaweiGameInfoKey != null) {
                    category = huaweiGameInfoKey.category;
                }

                if (category != HuaweiDataCategory.NO_DEFINITION) {
                    // 返回数据是category统一的
                    String form = "{\"%s\":\"%s\",\"%s\":%d}";
                    // The value is quoted as a string while MessageType is written as a bare
                    // number; Locale.ENGLISH keeps the %d digits locale-independent.
                    String result = String.format(Locale.ENGLISH, form, jsonKeyName, value, "MessageType", category.messageType);
                    updateGameInfo(result);
                }
            } else {
                // 当前数据并未与huawei gamesdk中数据对应上，直接上报
                builder.append(String.format(Locale.ENGLISH, "{\"%s\":\"%s\"}", key, value));
                // For a key with no mapping the integer key itself becomes the JSON name, so key
                // 99 with value "x" is sent as {"99":"x"} with no MessageType.
                updateGameInfo(builder.toString());
            }

            if (key == GameKey.SCENE.getKey()) {
                // 场景ID数据上报，需要根据该字段上报游戏的状态信息
                builder = new StringBuilder("{");
                HuaweiDataCategory category = HuaweiDataCategory.NO_DEFINITION;

                // Scene IDs other than these four cases return here with no status message and
                // leave playingReported unchanged.
                switch (GameSceneID.getSceneById(value)) {
                    case PLAYING:
                        if (!playingReported) {
                            builder.append("\"")
                                    .append(HuaweiGameInfoKey.STATUS.jsonKey)
                                    .append("\":1,");

                            category = HuaweiDataCategory.GAME_PLAYING_STSTUS;
                            playingReported = true;
                        }
                        break;

                    case MAIN_UI:
                    case SCENE_LOAD:
                    case DEFAULT:
                        if (playingReported) {
                            builder.append("\"")
                                    .append(HuaweiGameInfoKey.STATUS.jsonKey)
                                    .append("\":0,");

                            category = HuaweiDataCategory.GAME_PLAYING_STSTUS;
                            playingReported = false;
                        }
                        break;

                    default:
                        return;
                }

                // The builder starts as "{" (length 1) and grows only when a status entry was
                // appended, so nothing is sent when the scene did not change the playing status;
                // otherwise it becomes {"Status":1,"MessageType":2} or the same with 0.
                if (builder.length() > 2) {
                    // 上报内容没有为空，组装JSON并上报给华为
                    builder.append("\"MessageType\":").append(category.messageType).append("}");
                    updateGameInfo(builder.toString());
                }
            }
        }
    }


    /**
     * Sends one JSON message per category, so a map holding MAIN_VERCODE and FPS yields two
     * messages, with MessageType 0 and 3. Unmapped keys are dropped, unlike the single-key
     * overload which sends them bare; message order follows HashMap iteration.
     */
    @Override
    public final void updateGameInfo(HashMap<Integer, String> gameInfoMap) {
        if (registered) {
            StringBuilder builder;
            HuaweiDataCategory category;
            HashMap<HuaweiDataCategory, Map<Integer, String>> categoryMap = new HashMap<>();

            // 1.将所有数据按照数据类别进行分类
            for (Map.Entry<Integer, String> entry : gameInfoMap.entrySet()) {
                HuaweiGameInfoKey huaweiGameInfoKey = null;
                int key = entry.getKey();

                category = HuaweiDataCategory.NO_DEFINITION;

                for (HuaweiGameInfoKey gameInfoKey : HuaweiGameInfoKey.values()) {
                    if (gameInfoKey.gameKey != null && gameInfoKey.gameKey.getKey() == key) {
                        huaweiGameInfoKey = gameInfoKey;
                        break;
                    }
                }

                if (huaweiGameInfoKey != null) {
                    category = huaweiGameInfoKey.category;
                }

                if (category != HuaweiDataCategory.NO_DEFINITION) {
                    // 同一类别的数据存储在一起
                    if (!categoryMap.containsKey(category)) {
                        categoryMap.put(category, new HashMap<Integer, String>());
                    }

                    categoryMap.get(category).put(entry.getKey(), entry.getValue());
                }
            }


            // 2.逐一组装各组数据，并上报
            for (Map.Entry<HuaweiDataCategory, Map<Integer, String>> entry : categoryMap.entrySet()) {
                category = entry.getKey();
                Map<Integer, String> dataMap = entry.getValue();

                builder = new StringBuilder("{");
                for (Map.Entry<Integer, String> dataEntry : dataMap.entrySet()) {
                    int key = dataEntry.getKey();
                    String value = dataEntry.getValue();

                    String jsonKey = null;
                    for (HuaweiGameInfoKey gameInfoKey : HuaweiGameInfoKey.values()) {
                        if (gameInfoKey.gameKey != null && gameInfoKey.gameKey.getKey() == key) {
                            jsonKey = gameInfoKey.jsonKey;
                            break;
                        }
                    }

                    if (jsonKey == null) {
                        continue;
                    }

                    // 拼接游戏数据
                    builder.append("\"")
                            .append(jsonKey)
                            .append("\":")
                            .append("\"")
                            .append(value)
                            .append("\",");
                }

                // 拼接数据类型
                builder.append(String.format(Locale.ENGLISH, "\"%s\":%d}", "MessageType", category.messageType));

                // Each data entry ends with a comma, so appending MessageType closes the object
                // validly.
                updateGameInfo(builder.toString());
            }
        }
    }


    /**
     * Null and strings of two characters or fewer, such as "{}", are not sent.
     */
    @Override
    public final void updateGameInfo(String jsonData) {
        if (registered && jsonData != null && jsonData.length() > 2) {
            LogUtil.debug("huawei update game json:  %s", jsonData);
            GameManager.getGameManager().updateGameAppInfo(jsonData);
        }
    }


    /**
     * No SSP channel here: availability is false, the SSP updates delegate to the ordinary
     * updates, and hardware data is the constant "ERROR".
     */
    @Override
    public final boolean isSSPAvailable() {
        return false;
    }


    @Override
    public final void updateGameInfoToSSP(HashMap<Integer, String> gameInfoMap) {
        updateGameInfo(gameInfoMap);
    }

    @Override
    public final void updateGameInfoToSSP(int key, String value) {
        updateGameInfo(key, value);
    }


    @Override
    public final String getSSPHardwareData() {
        return "ERROR";
    }


    /**
     * MessageType codes written into outgoing messages; NO_DEFINITION (-1) marks data the update
     * methods do not send.
     */
    public enum HuaweiDataCategory {
        NO_DEFINITION(-1),                      /* 无定义类型 */
        GAME_GLOBAL_DATA(0),                    /* 初始上报的数据 */
        GAME_SETTING_DATA(1),                   /* 用户设置的数据 */
        GAME_PLAYING_STSTUS(2),                 /* 游戏状态 */
        GAME_SCENE_DATA(3),                     /* 运行时场景数据 */
        GAME_TOUCH_DATA(4),                     /* 触屏数据 */
        GAME_NET_DATA(5),                       /* 网络优化数据 */

        STRATEGY_SUPPORT(10001),                /* 策略是否执行 */
        PHONE_RESOURCE__INFO(20002);            /* 温控数据 */

        public final int messageType;

        HuaweiDataCategory(int messageType) {
            this.messageType = messageType;
        }
    }


    /**
     * @param jsonKey  游戏相关数据与GameKit接口数据JSON字段对应关系表
     * @param gameKey  MGPA要求提供的与华为字段对应的key
     * @param category 数据所属类别
     */
    public enum HuaweiGameInfoKey {
        // Game initial data.
        APPVERSION("AppVersion", GameKey.MAIN_VERCODE, HuaweiDataCategory.GAME_GLOBAL_DATA),
        RESOURCEVERSION("ResourceVersion", GameKey.SUB_VERCODE, HuaweiDataCategory.GAME_GLOBAL_DATA),

        // Game setting data.
        HDMODE("HDMode", GameKey.HD_MODEL, HuaweiDataCategory.GAME_SETTING_DATA),
        PICTUREQUALITYCURLEVEL("PictureQualityCurLevel", GameKey.MODEL_LEVEL, HuaweiDataCategory.GAME_SETTING_DATA),
        ANTIALIASING("AntiAliasing", GameKey.ANTIALIASING, HuaweiDataCategory.GAME_SETTING_DATA),
        SHADOW("Shadow", GameKey.SHADOW, HuaweiDataCategory.GAME_SETTING_DATA),
        // Game playing data.
        STATUS("Status", null, HuaweiDataCategory.GAME_PLAYING_STSTUS),
        // Scene data.
        SCENEID("SceneID", GameKey.SCENE, HuaweiDataCategory.GAME_SCENE_DATA),
        CURRENTFPS("CurrentFps", GameKey.FPS, HuaweiDataCategory.GAME_SCENE_DATA),
        MAXFPS("MaxFps", GameKey.FPS_TARGET, HuaweiDataCategory.GAME_SCENE_DATA),
        PEOPLENUM("PeopleNum", GameKey.USERS_COUNT, HuaweiDataCategory.GAME_SCENE_DATA),
        KEYTHREAD("KeyThread", GameKey.THREAD_TID, HuaweiDataCategory.GAME_SCENE_DATA),
        RECOMMENDCPULEVEL("RecommendCpuLevel", GameKey.SPA_CPU_LEVEL, HuaweiDataCategory.GAME_SCENE_DATA),
        RECOMMENDGPULEVEL("RecommendGpuLevel", GameKey.SPA_GPU_LEVEL, HuaweiDataCategory.GAME_SCENE_DATA),
        RECOMMENDFPS("RecommendFps", GameKey.SPA_TARGET_FPS, HuaweiDataCategory.GAME_SCENE_DATA),
        IMPORTANTLEVEL("ImportantLevel", GameKey.SCENE_IMPORTANCE, HuaweiDataCategory.GAME_SCENE_DATA),
        SPECIALEFFECT("SpecialEffect", GameKey.BROADCAST_TYPE, HuaweiDataCategory.GAME_SCENE_DATA),
        // Net data.
        NETLATENCY("NetLatency", GameKey.NET_LATENCY, HuaweiDataCategory.GAME_NET_DATA),
        NETSERVERIP("NetServerIP", GameKey.SERVER_IP, HuaweiDataCategory.GAME_NET_DATA);

        public final String jsonKey;
        public final GameKey gameKey;
        public final HuaweiDataCategory category;

        HuaweiGameInfoKey(String jsonKey, GameKey gameKey, HuaweiDataCategory category) {
            this.jsonKey = jsonKey;
            this.gameKey = gameKey;
            this.category = category;
        }
    }
}
