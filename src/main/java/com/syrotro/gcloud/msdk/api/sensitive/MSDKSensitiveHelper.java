/*
 * Reads the switches that govern collection of sensitive device information from values stored in
 * MSDKWare. There are three: a global "could collect" flag, a raw JSON string returned unchanged,
 * and a cached JSON object that is queried for one type or for all known types. Nothing here
 * writes those values.
 */
package com.syrotro.gcloud.msdk.api.sensitive;

import android.text.TextUtils;

import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKWare;

import org.json.JSONObject;

/**
 * sensitive info helper
 */

public class MSDKSensitiveHelper {

    /**
     * Only these keys are copied when all types are requested; any other key in the cached JSON is
     * dropped from the result.
     */
    private static final String[] PARAMS_LIST = {"AndroidID", "Imei", "Apn"};

    /**
     * 获取 是否可以上报敏感信息开关的配置
     *
     * @return 配置开关
     */
    public static boolean getCouldCollectSensitiveInfo() {
        final String result = MSDKWare.get("sensitive_could_collect");
        // TextUtils.equals accepts a null result, so a missing value reads as false; only the
        // exact lowercase string "true" enables collection.
        return TextUtils.equals("true", result);
    }

    /**
     * 获取敏感信息开关的json
     *
     * @return json字符串,所有开关的值，如是否可以收集 Imei 的值
     */
    public static String getSensitiveInfo() {
        return MSDKWare.get("sensitive_json_info");
    }

    /**
     * 同步获取 应用程序获取敏感信息的开关状态
     *
     * @param infoType 敏感类型 AndroidID,Imei，Apn；为空时返回所有类型的开关
     *
     * @return 指定信息是否可以上报
     */
    public static String getCollectSensitiveInfo(final String infoType) {
        final String json = MSDKWare.get("sensitive_collect_cache");
        // An absent or empty cache yields "" rather than "{}", and so does unparseable JSON below.
        if (TextUtils.isEmpty(json)) {
            return "";
        }

        // 开关
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(json);
        } catch (Exception e) {
            MSDKLog.e("", "sync getCollectSensitiveInfo json parsing failed" + e.toString());
            return "";
        }

        // 获取所有类型的开关
        if (TextUtils.isEmpty(infoType)) {
            // For example, a cache of {"Imei":true,"Other":1} with an empty infoType produces an
            // object holding only Imei.
            try {
                final JSONObject result = new JSONObject();
                for (String paramName : PARAMS_LIST) {
                    if (jsonObject.has(paramName)) {
                        result.put(paramName, jsonObject.getString(paramName));
                    }
                }
                return result.toString();
            } catch (Exception e) {
                MSDKLog.e("", "sync getCollectSensitiveInfo json parsing failed" + e.toString());
            }

            // Reached only when copying throws; an empty JSON object is returned, not "".
            return "{}";
        }

        String value = "";

        // 获取指定的
        if (!jsonObject.has(infoType))
            return value;

        Boolean tmpVal = null;
        try {
            // Only a JSON boolean passes this cast; a value stored as a string such as "true"
            // throws ClassCastException, is logged, and leaves the result "".
            tmpVal = (Boolean) jsonObject.opt(infoType);
        } catch (Exception e) {
            MSDKLog.e("", "sync getCollectSensitiveInfo json parsing failed" + e.toString());
        }

        if (null != tmpVal) {
            value = tmpVal.toString();
        }

        return value;
    }
}
