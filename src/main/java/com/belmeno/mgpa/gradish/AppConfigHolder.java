package com.belmeno.mgpa.gradish;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The helpers' switches and settings from the cloud control config (see ConfigParser), first from
 * the one stored last time. config, settings, switchConfig and pandoraConfig are the callers'
 * names for the one Config.
 */
public class AppConfigHolder {
    private static volatile AppConfigHolder instance;

    public final Config config = new Config();
    public final Config settings = config;
    public final Config switchConfig = config;
    public final Config pandoraConfig = config;

    private AppConfigHolder() {
        config.apply(ConfigLoader.load());
    }

    public static AppConfigHolder getInstance() {
        if (instance == null) {
            synchronized (AppConfigHolder.class) {
                if (instance == null) {
                    instance = new AppConfigHolder();
                }
            }
        }
        return instance;
    }

    public static AppConfigHolder get() {
        return getInstance();
    }

    /**
     * The control config's "switch" and "config" objects; a value they lack takes its default
     * (helpers off, game data forwarded).
     */
    public static class Config {
        public volatile boolean enabled;
        public volatile boolean keepAliveEnabled;
        public volatile boolean screenRecordEnabled;
        public volatile boolean thermalMonitorOpen;
        public volatile boolean biLinkOpen;
        public volatile boolean sceneTransformEnabled;
        public volatile boolean sceneReport;
        public volatile boolean threadTidReport;
        public volatile boolean lightThreadTidReport;
        public volatile boolean usersCountReport;
        public volatile boolean netLatencyReport;
        public volatile boolean cpuLevelReport;
        public volatile boolean gpuLevelReport;
        public volatile boolean localWifiOptimize;
        public volatile boolean wifiUplinkOptimize;
        public volatile boolean netSmartSelection;
        public volatile VendorConfig vendorConfig = new VendorConfig(null);
        public volatile GameDataFilter gameDataFilter;
        public volatile HeaderConfig headerConfig;
        public volatile SceneTransformConfig sceneTransformConfig;
        public volatile String netLatencyOptScene;
        public volatile PandoraHandler handler;

        void apply(JSONObject data) {
            JSONObject sw = data.optJSONObject("switch");
            if (sw == null) {
                sw = new JSONObject();
            }
            enabled = sw.optBoolean("enable", true);
            keepAliveEnabled = sw.optBoolean("keepAlive", false);
            screenRecordEnabled = sw.optBoolean("screenRecord", false);
            thermalMonitorOpen = sw.optBoolean("thermalMonitor", false);
            biLinkOpen = sw.optBoolean("biLink", false);
            sceneTransformEnabled = sw.optBoolean("sceneTransform", false);
            sceneReport = sw.optBoolean("sceneReport", true);
            threadTidReport = sw.optBoolean("threadTidReport", true);
            lightThreadTidReport = sw.optBoolean("lightThreadTidReport", true);
            usersCountReport = sw.optBoolean("usersCountReport", true);
            netLatencyReport = sw.optBoolean("netLatencyReport", true);
            cpuLevelReport = sw.optBoolean("cpuLevelReport", true);
            gpuLevelReport = sw.optBoolean("gpuLevelReport", true);
            localWifiOptimize = sw.optBoolean("localWifiOptimize", false);
            wifiUplinkOptimize = sw.optBoolean("wifiUplinkOptimize", false);
            netSmartSelection = sw.optBoolean("netSmartSelection", false);

            JSONObject cfg = data.optJSONObject("config");
            if (cfg == null) {
                cfg = new JSONObject();
            }
            vendorConfig = new VendorConfig(cfg.optJSONArray("vendorList"));
            JSONObject filter = cfg.optJSONObject("gameDataFilter");
            gameDataFilter = filter == null ? null : new GameDataFilter(filter);
            JSONObject header = cfg.optJSONObject("headerConfig");
            headerConfig = header == null ? null : new HeaderConfig(header);
            JSONObject scenes = cfg.optJSONObject("sceneTransform");
            sceneTransformConfig = scenes == null ? null : new SceneTransformConfig(scenes);
            netLatencyOptScene = cfg.optString("netLatencyOptScene", "");
            JSONObject pandora = cfg.optJSONObject("pandora");
            handler = pandora == null ? null : new PandoraHandler(pandora);
        }
    }

    /** The bridge types ("vendorList") the chain may try; null lets the chain choose. */
    public static class VendorConfig {
        private final ArrayList<String> vendorList;

        VendorConfig(JSONArray list) {
            if (list == null) {
                vendorList = null;
                return;
            }
            vendorList = new ArrayList<>();
            for (int i = 0; i < list.length(); i++) {
                vendorList.add(list.optString(i));
            }
        }

        public ArrayList<String> getVendorList() {
            return vendorList;
        }
    }

    /**
     * Game data kept from the vendor: game key to the values withheld; an empty list withholds
     * every value of that key.
     */
    public static class GameDataFilter {
        private final JSONObject filter;

        GameDataFilter(JSONObject filter) {
            this.filter = filter;
        }

        public boolean isForbidden(String key, String value) {
            JSONArray values = filter.optJSONArray(key);
            if (values == null) {
                return false;
            }
            if (values.length() == 0) {
                return true;
            }
            for (int i = 0; i < values.length(); i++) {
                if (values.optString(i).equals(value)) {
                    return true;
                }
            }
            return false;
        }
    }

    /** The game's scene ids as the vendor should see them. */
    public static class SceneTransformConfig {
        private final HashMap<String, String> scenes = new HashMap<>();

        SceneTransformConfig(JSONObject json) {
            for (java.util.Iterator<String> it = json.keys(); it.hasNext(); ) {
                String scene = it.next();
                scenes.put(scene, json.optString(scene));
            }
        }

        /** Null for a scene the config does not name. */
        public String transform(String scene) {
            return scenes.get(scene);
        }
    }
}
