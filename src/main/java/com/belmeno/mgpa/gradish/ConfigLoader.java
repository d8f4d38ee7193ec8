package com.belmeno.mgpa.gradish;

import com.belmeno.mgpa.toolkit.util.SharedPrefUtil;

import org.json.JSONException;
import org.json.JSONObject;

/** The last cloud control config taken (its "data" object), kept in the "tgpa" preferences. */
public class ConfigLoader {
    static final String KEY = "cloud_ctrl_config";

    /** An empty object when none was stored or the stored one does not parse. */
    public static JSONObject load() {
        try {
            return new JSONObject(SharedPrefUtil.get(KEY, "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    static void save(JSONObject config) {
        SharedPrefUtil.putCommit(KEY, config.toString());
    }
}
