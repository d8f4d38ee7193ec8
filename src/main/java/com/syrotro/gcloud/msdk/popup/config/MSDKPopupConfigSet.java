/*
 * Holds a parsed list of popup configs plus two indexes built with it, scene to config and
 * scene-type id to configs, with each type list sorted by the configs' own ordering. A JSON object
 * is read through its "popups" array; isInited is set only once the array has been walked, and
 * both lookups return null until then. toJsonString writes the list back under the same key, clone
 * rebuilds both indexes from cloned entries, and checkLegality reports failing entries through a
 * callback.
 */
package com.syrotro.gcloud.msdk.popup.config;

import android.content.Context;
import android.text.TextUtils;

import com.syrotro.gcloud.msdk.popup.base.MSDKCloneable;
import com.syrotro.gcloud.msdk.popup.utils.MSDKPopupLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MSDKPopupConfigSet implements MSDKCloneable<MSDKPopupConfigSet>{
    private static final String POPUPS = "popups";
    public ArrayList<MSDKPopupConfig> popupConfigs = new ArrayList<>();
    /**
     * Keyed by sceneType.id; each list is sorted once it is built.
     */
    HashMap<Integer, ArrayList<MSDKPopupConfig>> sceneTypeConfigMap;
    /**
     * A later entry with the same scene replaces the earlier one here, while both stay in
     * popupConfigs.
     */
    HashMap<String, MSDKPopupConfig> sceneConfigMap;
    private boolean isInited = false;

    /**
     * Only clone uses this; the public constructors leave both maps null until a JSON array is
     * parsed.
     */
    private MSDKPopupConfigSet() {
        this.sceneTypeConfigMap = new HashMap<>();
        this.sceneConfigMap = new HashMap<>();
    }

    /**
     * Any parse error is logged and leaves the set uninitialised with null maps.
     */
    public MSDKPopupConfigSet(String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);
            initWithJson(json);
        } catch (Exception e) {
            MSDKPopupLog.e("MSDKPopupConfigSet.Constructor err: " + e.toString());
        }
    }

    public MSDKPopupConfigSet(JSONArray json) {
        initWithJson(json);
    }

    public MSDKPopupConfigSet(JSONObject json) {
        initWithJson(json);
    }

    /**
     * All-or-nothing: returns "" if any entry serialises to null or a JSON error occurs. The
     * output has the shape the JSONObject constructor reads.
     */
    public String toJsonString() {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();

            for (MSDKPopupConfig popupConfig : this.popupConfigs) {
                JSONObject jo = popupConfig.toJSONObject();
                if (jo != null) {
                    jsonArray.put(jo);
                } else {
                    return "";
                }
            }

            jsonObject.put(POPUPS, jsonArray);
        } catch (JSONException e) {
            MSDKPopupLog.e("MSDKPopupConfigSet.toJsonString err: " + e.toString());
            return "";
        }
        return jsonObject.toString();
    }

    @Override
    public MSDKPopupConfigSet clone() {
        // The maps are rebuilt from the clones so that no index points at an entry of the source
        // set.
        MSDKPopupConfigSet configSet = new MSDKPopupConfigSet();
        for (MSDKPopupConfig config : this.popupConfigs) {
            MSDKPopupConfig configClone = config.clone();
            configSet.popupConfigs.add(configClone);
            //添加到sceneConfigMap
            configSet.sceneConfigMap.put(configClone.scene, configClone);
            //添加到sceneTypeConfigMap
            ArrayList<MSDKPopupConfig> configs = configSet.sceneTypeConfigMap.get(configClone.sceneType.id);
            if (configs == null) {
                configs = new ArrayList<>();
                configSet.sceneTypeConfigMap.put(configClone.sceneType.id, configs);
            }

            configs.add(configClone);
        }

        //排个序
        for (Map.Entry<Integer, ArrayList<MSDKPopupConfig>> entry : configSet.sceneTypeConfigMap.entrySet()) {
            ArrayList<MSDKPopupConfig> configs = entry.getValue();
            Collections.sort(configs);
            entry.setValue(configs);
        }

        //copy status
        configSet.isInited = this.isInited;

        return configSet;
    }

    public boolean isInited() { return isInited; }

    /**
     * An uninitialised set reports onFail(null); an empty list reports onSucc. Otherwise every
     * entry is checked without stopping early, then onSucc or onFail with the failing entries.
     * Example: three entries where the second fails gives onFail([second]).
     */
    public void checkLegality(Context context,ICheckPopupConfigCallback checkPopupConfigCallback) {
        if (!isInited) {
            if (checkPopupConfigCallback != null) {
                checkPopupConfigCallback.onFail(null);
            }
            return;
        }

        if (this.popupConfigs != null && this.popupConfigs.size() > 0) {
            ArrayList<MSDKPopupConfig> failConfig = new ArrayList<>();
            for (MSDKPopupConfig config : this.popupConfigs) {
                if (!config.checkLegality(context)) {
                    failConfig.add(config);
                }
            }

            if (failConfig.size() == 0) {
                if(checkPopupConfigCallback != null) {
                    checkPopupConfigCallback.onSucc();
                }
            } else {
                if (checkPopupConfigCallback != null) {
                    checkPopupConfigCallback.onFail(failConfig);
                }
            }
        } else {
            if(checkPopupConfigCallback != null) {
                checkPopupConfigCallback.onSucc();
            }
        }
    }

    /**
     * Returns the indexed list itself, not a copy; null for an uninitialised set, a null or ERROR
     * type, or an unknown id.
     */
    public ArrayList<MSDKPopupConfig> getPopupsBySceneType(MSDKPopupConfig.SceneType sceneType) {
        if (!isInited) {
            return null;
        }

        if (this.sceneTypeConfigMap != null && this.sceneTypeConfigMap.size() > 0
                && sceneType != null && sceneType != MSDKPopupConfig.SceneType.ERROR) {
            return this.sceneTypeConfigMap.get(sceneType.id);
        }

        return null;
    }

    /**
     * Null for an uninitialised set, an empty scene or an unknown scene.
     */
    public MSDKPopupConfig getPopupByScene(String scene) {
        if (!isInited) {
            return null;
        }

        if (this.sceneConfigMap != null) {
            if (this.sceneConfigMap.size() > 0 && !TextUtils.isEmpty(scene)){
                return this.sceneConfigMap.get(scene);
            }
        }
        return null;
    }

    /**
     * A missing "popups" key is logged and leaves the set uninitialised.
     */
    private void initWithJson(JSONObject json) {
        try {
            JSONArray jsonArray = json.getJSONArray(POPUPS);
            initWithJson(jsonArray);
        } catch (JSONException e) {
            MSDKPopupLog.e("MSDKPopupConfigSet.initWithJson err: " + e.toString());
        }
    }

    private void initWithJson(JSONArray json) {

        try {
            int size = json.length();

            // The maps are replaced here, but popupConfigs is not cleared.
            this.sceneTypeConfigMap = new HashMap<>();
            this.sceneConfigMap = new HashMap<>();

            for (int i = 0; i < size; i++) {
                Object o = json.opt(i);
                // Items that are not JSON objects, and entries that parse rejects, are skipped.
                if (o != null && o instanceof JSONObject) {
                    MSDKPopupConfig popupConfig = MSDKPopupConfig.parse((JSONObject) o);
                    if (popupConfig != null) {
                        this.popupConfigs.add(popupConfig);

                        //添加到sceneTypeConfigMap
                        ArrayList<MSDKPopupConfig> configs = this.sceneTypeConfigMap.get(popupConfig.sceneType.id);
                        if(configs == null) {
                            configs = new ArrayList<>();
                            this.sceneTypeConfigMap.put(popupConfig.sceneType.id, configs);
                        }

                        configs.add(popupConfig);
                        //添加到sceneConfigMap
                        this.sceneConfigMap.put(popupConfig.scene, popupConfig);
                    }
                }
            }

            //排个序
            for (Map.Entry<Integer, ArrayList<MSDKPopupConfig>> entry : this.sceneTypeConfigMap.entrySet()) {
                ArrayList<MSDKPopupConfig> configs = entry.getValue();
                Collections.sort(configs);
                entry.setValue(configs);
            }

            // Set even for an empty array, which gives an initialised empty set.
            this.isInited = true;
        } catch (IllegalArgumentException e) {
            MSDKPopupLog.e("MSDKPopupConfigSet.initWithJson err: " + e.toString());
        }
    }
}
