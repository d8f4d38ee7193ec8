package com.belmeno.tgpatask.transceivertool.json;

import android.os.Build;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body of enq/probe_server: who asks (ids, app, SDK version), in which scene and from which
 * network.
 */
public class TaskReq {
    private final String scene;

    public TaskReq(String scene) {
        this.scene = scene;
    }

    /**
     * @return the JSON body, or null if it cannot be built
     */
    public String generatePostParam() {
        TransceiverManager manager = TransceiverManager.getInstance();
        try {
            JSONObject req = requester(manager);
            req.put("scene", scene);
            req.put("plat_type", "Android");
            req.put("manufacturer", Build.MANUFACTURER);
            req.put("model", Build.MODEL);
            req.put("os_version", Build.VERSION.RELEASE);
            req.put("netaccesstype", manager.netaccesstype);
            req.put("netprottype", manager.netprottype);
            req.put("local_ip6", manager.localIp6 == null ? "" : manager.localIp6);
            req.put("local_dns4", manager.localDns4 == null ? "" : manager.localDns4);
            req.put("local_dns6", manager.localDns6 == null ? "" : manager.localDns6);
            req.put("random_url", manager.randomUrl == null ? "" : manager.randomUrl);
            return req.toString();
        } catch (JSONException e) {
            LogUtil.e("TGPATask", e.toString());
            return null;
        }
    }

    /** The fields that say who asks, shared by the requests to the control host. */
    static JSONObject requester(TransceiverManager manager) throws JSONException {
        JSONObject req = new JSONObject();
        req.put("open_id", manager.openid);
        req.put("xid", manager.xid);
        req.put("appid", manager.appid);
        req.put("sdk_version", manager.getVersion());
        return req;
    }
}
