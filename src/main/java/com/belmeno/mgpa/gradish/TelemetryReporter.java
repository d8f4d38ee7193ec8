package com.belmeno.mgpa.gradish;

import com.belmeno.mgpa.toolkit.util.LogUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The helpers' line to the game and the game's line to the vendor. Events for the game go down to
 * the native tgpa plug-in, which hands them to the engine. Game data (numeric keys, as strings or
 * numbers) goes to the vendor service through VendorBridgeHelper once its connection has ended,
 * and is cached until then; scene changes also reach the helpers that listen to game events.
 */
public class TelemetryReporter {
    private static final TelemetryReporter INSTANCE = new TelemetryReporter();

    public static TelemetryReporter getInstance() {
        return INSTANCE;
    }

    public static TelemetryReporter get() {
        return INSTANCE;
    }

    public void report(TelemetryEvent event) {
        LogUtil.debug("report to game, target: %s, data: %s", event.target, event.data);
        notifyGame(event.target.name(), event.data);
    }

    public void postEvent(TelemetryEvent event) {
        report(event);
    }

    public void postData(String key, String value) {
        if (String.valueOf(EventCategory.SCENE.getKey()).equals(key)) {
            DispatchManager.dispatchScene(EventCategory.SCENE.getValue(), value);
        }
        if (!VendorBridgeHelper.isConnected()) {
            cache(key, value);
            return;
        }
        try {
            VendorBridgeHelper.sendGameData(Integer.parseInt(key), value);
        } catch (NumberFormatException e) {
            LogUtil.error("game data key is not a number: " + key);
        }
    }

    public void postDataMap(HashMap<Object, String> data) {
        HashMap<String, String> gameInfo = new HashMap<>();
        for (Map.Entry<Object, String> entry : data.entrySet()) {
            String key = String.valueOf(entry.getKey());
            if (String.valueOf(EventCategory.SCENE.getKey()).equals(key)) {
                DispatchManager.dispatchScene(EventCategory.SCENE.getValue(), entry.getValue());
            }
            if (!VendorBridgeHelper.isConnected()) {
                cache(entry.getKey(), entry.getValue());
            } else {
                gameInfo.put(key, entry.getValue());
            }
        }
        if (!gameInfo.isEmpty()) {
            VendorBridgeHelper.sendGameInfo(gameInfo);
        }
    }

    private static void cache(Object key, String value) {
        ConcurrentHashMap<Object, String> cached = FeatureSwitch.cachedGameData;
        if (cached == null) {
            cached = new ConcurrentHashMap<>();
            FeatureSwitch.cachedGameData = cached;
        }
        cached.put(key, value);
    }

    /** The tgpa plug-in's entry that hands a message to the game. */
    private static native void notifyGame(String target, String data);
}
