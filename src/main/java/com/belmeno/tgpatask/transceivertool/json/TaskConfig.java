package com.belmeno.tgpatask.transceivertool.json;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply of probe_server: {"code":0,"ip":"client ip","task":[{"id":1,"name":"ping","msg":{...}}]}.
 * msg may also come as a JSON text; its values are kept as strings.
 */
public class TaskConfig {
    public int code = -1;
    public String ip = "";
    public ArrayList<TaskConfigSub> task = new ArrayList<>();

    public void parseJson(JSONObject json) throws JSONException {
        code = json.getInt("code");
        ip = json.optString("ip", "");
        task.clear();
        JSONArray tasks = json.optJSONArray("task");
        if (tasks == null) {
            return;
        }
        for (int i = 0; i < tasks.length(); i++) {
            JSONObject item = tasks.getJSONObject(i);
            TaskConfigSub sub = new TaskConfigSub();
            sub.taskID = item.getLong("id");
            sub.name = item.getString("name");
            Object msg = item.opt("msg");
            JSONObject msgJson = msg instanceof JSONObject ? (JSONObject) msg
                    : msg instanceof String ? new JSONObject((String) msg) : new JSONObject();
            Iterator<String> keys = msgJson.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (!msgJson.isNull(key)) {
                    sub.msg.put(key, msgJson.getString(key));
                }
            }
            task.add(sub);
        }
    }
}
