/*
 * Holds the base settings for the tool: IPv4 and IPv6 backend hosts, DNS-related domains, an app
 * id, a package name, route-check addresses and a whitelist of probe targets. Defaults come from
 * the field initializers and the constructor. parseJson then overwrites only the keys present in a
 * JSON string, strips URL schemes from the host values and forwards a device model to the report
 * singleton. The whitelist decides, through checkDetectValidByWhiteList, whether an IP or domain
 * may be probed.
 */
package com.belmeno.tgpatask.transceivertool.json;

import android.util.Log;

import com.belmeno.tgpatask.transceivertool.constant.ConfigConsts;
import com.belmeno.tgpatask.transceivertool.report.ReportBase;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基础配置
 */

public class BaseConfig {
    //默认tdm应用包名
    private String tdmPackage = "com.minomex.tdm.MinoMex";

    private ArrayList<String> whiteList = new ArrayList<>();

    //dnsclient所需的参数
    private String ldnsDomain = "mustfilled";
    private String cosDefaultDomain = "mustfilled";

    private String host = ConfigConsts.CLOUD_URL;
    private String v6Host = ConfigConsts.V6IP_DOMAIN;
    private String qcloudAppid = "YOUR_QCLOUD_APPID";
    private boolean ldns;

    //addresses whose routes tell which IP stacks the device has; no packet is sent to them
    private String routeCheckV4 = "1.1.1.1";
    private String routeCheckV6 = "2001:4860:4860::6464";


    /**
     * Replaces the placeholder initializers of the two domain fields with the ConfigConsts values
     * and turns the ldns switch on, so these fields hold real defaults before any parse.
     */
    public BaseConfig() {
        ldns = true;
        ldnsDomain = ConfigConsts.LDNS_DOMAIN;
        cosDefaultDomain = ConfigConsts.QCLOUD_URL;
    }

    /**
     * Each key is optional and replaces its field only when present, so a partial JSON keeps the
     * earlier values. A JSONException stops at the failing key: fields set before it keep their
     * new values and later keys are not read.
     */
    public void parseJson(String data) {
        try {
            JSONObject jObj = new JSONObject(data);
            if (jObj.has("host")) {
                String originHost = jObj.getString("host");
                host = originHost.replace("https://", "").replace("http://", "");
            }
            if (jObj.has("ldns")) {
                ldns = jObj.getBoolean("ldns");
            }
            if (jObj.has("v6Host")) {
                String originHost = jObj.getString("v6Host");
                v6Host = originHost.replace("https://", "").replace("http://", "");
            }
            if (jObj.has("tdmPackage")) {
                tdmPackage = jObj.getString("tdmPackage");
            }
            if (jObj.has("qcloudAppid")) {
                qcloudAppid = jObj.getString("qcloudAppid");
            }
            if (jObj.has("cosDefaultDomain")) {
                cosDefaultDomain = jObj.getString("cosDefaultDomain");
            }
            if (jObj.has("ldnsDomain")) {
                ldnsDomain = jObj.getString("ldnsDomain");
            }
            if (jObj.has("routeCheckV4")) {
                routeCheckV4 = jObj.getString("routeCheckV4");
            }
            if (jObj.has("routeCheckV6")) {
                routeCheckV6 = jObj.getString("routeCheckV6");
            }

            if (jObj.has("whitelist")) {
                // The list is cleared only when the key is present. An absent key keeps the
                // previous whitelist, while an empty array empties it, which makes the check below
                // allow everything.
                whiteList.clear();
                JSONArray jsonArr = jObj.getJSONArray("whitelist");
                for (int i = 0; i < jsonArr.length(); i++) {
                    String whiteItem = jsonArr.getString(i);
                    whiteList.add(whiteItem);
                }
            }

            if (jObj.has("model")){
                String model = jObj.getString("model");
                ReportBase.getInstance().setModel(model);
            }
        } catch (JSONException exception) {
            String errDetail = "[BaseConfig.parseJson]\n" + exception.toString();
            Log.e("TGPATask", errDetail);
            LogUtil.e("TGPATask", errDetail);
        }
    }

    /**
     * Null is tested before the empty-list case, so a null input is refused even when no whitelist
     * is configured.
     */
    public boolean checkDetectValidByWhiteList(String ipOrDomain) {
        if (ipOrDomain == null) {
            return false;
        }

        // 如果白名单大小为0，表示没在服务器上配置，走默认兼容逻辑，允许发包。
        // 否则，本地重新校验服务器配置的白名单。
        if (whiteList.size() == 0) {
            return true;
        }
        // 类似"*.qq.com"的泛域名支持
        for (String white : whiteList) {
            if (white == null) {
                continue;
            }
            if (white.startsWith("*.")) {
                // Removing every '*' turns "*.example.com" into ".example.com", so "a.example.com"
                // and "a.b.example.com" match but bare "example.com" does not. This suffix test is
                // case-sensitive, whereas exact entries ignore case.
                if (ipOrDomain.endsWith(white.replace("*", ""))) {
                    return true;
                }
            } else {
                if (white.compareToIgnoreCase(ipOrDomain) == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Applies the same scheme stripping as parseJson.
     */
    public void setHost(String newHost) {
        host = newHost.replace("https://", "").replace("http://", "");
    }

    public boolean getLdnsSwitch() { return ldns; }
    public String getHost() {
        return host;
    }
    public String getV6Host() {
        return v6Host;
    }
    public String getQcloudAppid() {
        return qcloudAppid;
    }
    public String getTdmPackage() {
        return tdmPackage;
    }

    //dnsclient所需的ldns地址
    public String getLdnsDomain() {
        return ldnsDomain;
    }
    public String getRouteCheckV4() {
        return routeCheckV4;
    }
    public String getRouteCheckV6() {
        return routeCheckV6;
    }

    //dnsclient所需的默认cos
    public String getCosDefaultDomain() {
        return cosDefaultDomain;
    }
}
