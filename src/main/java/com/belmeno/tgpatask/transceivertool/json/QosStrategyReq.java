package com.belmeno.tgpatask.transceivertool.json;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.transceivertool.local.QosService;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Body of enq/startQos: the addresses to accelerate, the ping results taken before the request,
 * the wanted durations, and the carrier token with its nonce and time.
 */
public class QosStrategyReq {
    private final ArrayList<String> ips;
    private final ArrayList<String> netData;
    private final ArrayList<String> durations;

    public QosStrategyReq(ArrayList<String> ips, ArrayList<String> netData, ArrayList<String> durations) {
        this.ips = ips;
        this.netData = netData;
        this.durations = durations;
    }

    public String generatePostParam() {
        TransceiverManager manager = TransceiverManager.getInstance();
        try {
            JSONObject req = new JSONObject();
            req.put("ip", toArray(ips));
            req.put("netData", toArray(netData));
            req.put("duration", toArray(durations));
            QosConfig qosConfig = manager.getControlConfig().getQosConfig();
            req.put("qosType", qosConfig == null ? "" : qosConfig.getQosType());
            req.put("token", nonNull(QosService.getInstance().getSecurityToken()));
            req.put("nonce", nonNull(QosService.getInstance().getNonce()));
            req.put("datetime", nonNull(QosService.getInstance().getMdatetime()));
            req.put("open_id", manager.openid);
            req.put("xid", manager.xid);
            req.put("appid", manager.appid);
            req.put("netaccesstype", manager.netaccesstype);
            return req.toString();
        } catch (Exception e) {
            LogUtil.e("TGPATask", e.toString());
            return null;
        }
    }

    private static JSONArray toArray(ArrayList<String> list) {
        JSONArray array = new JSONArray();
        if (list != null) {
            for (String item : list) {
                array.put(item);
            }
        }
        return array;
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }
}
