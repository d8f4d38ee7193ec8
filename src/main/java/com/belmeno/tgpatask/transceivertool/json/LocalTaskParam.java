package com.belmeno.tgpatask.transceivertool.json;

import com.belmeno.tgpatask.transceivertool.local.LocalTaskCMD;
import com.belmeno.tgpatask.transceivertool.local.LocalTaskType;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A local task as the game sends it:
 * {"type":"localTask","cmd":"udp","name":"...","action":"start","param":{"host":"...",...}}.
 * Text values of param go to {@link #param}, array values to {@link #paramArrayList}.
 */
public class LocalTaskParam {
    public HashMap<String, String> param = new HashMap<>();
    public HashMap<String, ArrayList<String>> paramArrayList = new HashMap<>();
    public String cmd = "";
    public String type = "";
    public String name = "";
    public String action = "";
    public LocalTaskType taskType = LocalTaskType.UNKNOWN;
    public LocalTaskCMD taskCMD = LocalTaskCMD.UNKNOWN;

    public boolean parseJson(String json) {
        try {
            return parseJson(new JSONObject(json));
        } catch (Exception e) {
            LogUtil.e("TGPATask", "parse local task: " + e);
            return false;
        }
    }

    /**
     * cmd and type are required; name, action and param are optional.
     */
    public boolean parseJson(JSONObject json) {
        try {
            type = json.getString("type");
            cmd = json.getString("cmd");
            name = json.optString("name", "");
            action = json.optString("action", "");
            taskType = LocalTaskType.getByType(type);
            taskCMD = LocalTaskCMD.getByCMD(cmd);
            JSONObject params = json.optJSONObject("param");
            if (params != null) {
                Iterator<String> keys = params.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    Object value = params.get(key);
                    if (value instanceof JSONArray) {
                        JSONArray array = (JSONArray) value;
                        ArrayList<String> list = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            list.add(array.getString(i));
                        }
                        paramArrayList.put(key, list);
                    } else if (!params.isNull(key)) {
                        param.put(key, params.getString(key));
                    }
                }
            }
            return true;
        } catch (JSONException e) {
            LogUtil.e("TGPATask", "parse local task: " + e);
            return false;
        }
    }

    /**
     * Writes the task back in the form parseJson reads.
     */
    public static String generateJsonStr(LocalTaskParam taskParam) {
        try {
            JSONObject params = new JSONObject(taskParam.param);
            for (String key : taskParam.paramArrayList.keySet()) {
                params.put(key, new JSONArray(taskParam.paramArrayList.get(key)));
            }
            JSONObject json = new JSONObject();
            json.put("type", taskParam.type);
            json.put("cmd", taskParam.cmd);
            json.put("name", taskParam.name);
            json.put("action", taskParam.action);
            json.put("param", params);
            return json.toString();
        } catch (JSONException e) {
            LogUtil.e("TGPATask", e.toString());
            return "";
        }
    }
}
