package com.belmeno.tgpatask.transceivertool.json;

import android.os.Build;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Body of the local-task requests to the control host: who asks, from which network, and the
 * task's own parameters under "param".
 */
public class CustomPipeReq {
    private final HashMap<String, String> param;

    public CustomPipeReq(HashMap<String, String> param) {
        this.param = param;
    }

    /**
     * @return the JSON body, or null if it cannot be built
     */
    public String generatePostParam() {
        TransceiverManager manager = TransceiverManager.getInstance();
        try {
            JSONObject req = TaskReq.requester(manager);
            req.put("plat_type", "Android");
            req.put("model", Build.MODEL);
            req.put("netaccesstype", manager.netaccesstype);
            req.put("netprottype", manager.netprottype);
            req.put("param", new JSONObject(param));
            return req.toString();
        } catch (Exception e) {
            LogUtil.e("TGPATask", e.toString());
            return null;
        }
    }
}
