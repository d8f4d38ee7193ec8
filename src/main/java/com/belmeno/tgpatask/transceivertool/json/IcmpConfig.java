/*
 * Holds ICMP probe parameters with built-in defaults and overwrites each one that a control JSON
 * object supplies.
 */
package com.belmeno.tgpatask.transceivertool.json;

import com.belmeno.tgpatask.transceivertool.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析control消息的icmp参数
 */

public class IcmpConfig {
    private int soTimeout = 500;
    private int sendCount = 1;
    private int sendInterval = 50;
    private int freq = 1000;

    /**
     * Each value is fetched as a string and parsed as a decimal integer, so "500" gives 500. Text
     * such as "5s" throws NumberFormatException, which this catch does not handle, so it reaches
     * the caller. Fields parsed before any failure keep their new values.
     */
    public boolean parseJson(JSONObject jIcmp) {
        try {
            if (jIcmp.has("soTimeout")) {
                soTimeout = Integer.parseInt(jIcmp.getString("soTimeout"));
            }
            if (jIcmp.has("sendCount")) {
                sendCount = Integer.parseInt(jIcmp.getString("sendCount"));
            }
            if (jIcmp.has("sendInterval")) {
                sendInterval = Integer.parseInt(jIcmp.getString("sendInterval"));
            }
            if (jIcmp.has("freq")) {
                freq = Integer.parseInt(jIcmp.getString("freq"));
            }
            return true;
        } catch (JSONException exception) {
            String errDetail = "[IcmpConfig.parseJson]\n" + exception.toString();
            LogUtil.e("TGPATask", errDetail);
            return false;
        }
    }

    public int getSoTimeout() {
        return soTimeout;
    }

    public int getSendCount() { return sendCount;}

    public int getSendInterval() {
        return sendInterval;
    }

    public int getFreq() {
        return freq;
    }
}
