package com.belmeno.tgpatask.transceivertool.json;

import com.belmeno.tgpatask.transceivertool.util.LogUtil;

import org.json.JSONObject;

/**
 * The "qos" part of the cloud control config: carrier type, the optional ping detection around a
 * request and the URL of the security token.
 */
public class QosConfig {
    private String qosType = "";
    private boolean detect = false;
    private int detectFreq = 0;
    private int detectDuration = 0;
    private int detectTimeout = 0;
    private String securityTokenUrl = "";

    /**
     * @return whether QoS may be used: the config parsed and names a type
     */
    public boolean parseJson(JSONObject json) {
        try {
            qosType = json.optString("qosType", "");
            detect = json.optBoolean("isDetect", false);
            detectFreq = json.optInt("detectFreq", 0);
            detectDuration = json.optInt("detectDuration", 0);
            detectTimeout = json.optInt("detectTimeout", 0);
            securityTokenUrl = json.optString("securityTokenUrl", "");
        } catch (Exception e) {
            LogUtil.e("TGPATask", e.toString());
            return false;
        }
        return qosType.length() > 0;
    }

    public String getQosType() {
        return qosType;
    }

    public boolean isDetect() {
        return detect;
    }

    public int getDetectFreq() {
        return detectFreq;
    }

    public int getDetectDuration() {
        return detectDuration;
    }

    public int getDetectTimeout() {
        return detectTimeout;
    }

    public String getSecurityTokenUrl() {
        return securityTokenUrl;
    }
}
