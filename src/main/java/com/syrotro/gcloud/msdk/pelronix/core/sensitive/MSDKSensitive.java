/*
 * Hands three sensitive-information settings to the script side. Each setter first stores the raw
 * value in MSDKWare under its own key, then wraps it in a one-field JSON object and sends it on
 * the msdkpix-sensitive channel, tagged with a method id. If the native library has not finished
 * loading, the message is queued instead. A high-priority load listener then replays the queue in
 * call order once loading completes. One lock guards both queuing and replay, so the list is never
 * changed while it is being walked.
 */
package com.syrotro.gcloud.msdk.pelronix.core.sensitive;

import com.syrotro.gcloud.msdk.pelronix.core.tools.JSMessageDefine;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKPIXInit;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKPIXMessageUtils;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKWare;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MSDKSensitive {
    // 存储本模块需要缓存的Message
    private static ArrayList<Cache> caches = new ArrayList<>();
    private static final String KEY_METHODID = "methodID";
    private static final String KEY_MESSAGE = "message";
    /**
     * The field initializers above the static block run before it, so caches and lock already
     * exist whenever the listener is invoked.
     */
    private static Object lock = new Object();

    static {
        // 注册高优先级的监听器 请保证这给监听器的代码优先级最高
        MSDKPIXInit.registerHighPriorityLibLoadListener(new MSDKPIXInit.LibLoadListener() {
            @Override
            public void onLibLoaded() {
                synchronized (lock) {
                    // Replays in the order the setters were called, so a later value for the same
                    // method reaches the script after an earlier one.
                    for (Cache cache : caches) {
                        sendMsgToJs(cache.methodID.getValue(), cache.value);
                    }
                }
            }
        });
    }

    private static void sendMsgToJs(int methodID, String msg) {
        HashMap<String, String> params = new HashMap<>();
        // The method id travels as its decimal string and the message as JSON text already
        // serialised, so both map values are plain strings.
        params.put(KEY_METHODID, String.valueOf(methodID));
        params.put(KEY_MESSAGE, msg);
        MSDKPIXMessageUtils.sendMsgToJs("", "msdkpix-sensitive", params);
    }

    private static class Cache {
        /**
         * Holds the JSON text built at call time, so the replay sends exactly what would have been
         * sent then.
         */
        JSMessageDefine.SensitiveMethod methodID;
        String value;

        public Cache(JSMessageDefine.SensitiveMethod methodID, String value) {
            this.methodID = methodID;
            this.value = value;
        }
    }


    /**
     * 设置敏感信息收集开关
     *
     * @param couldCollect true表示控制具备敏感信息收集的能力
     */

    public static void setCouldCollectSensitiveInfo(boolean couldCollect) {
        MSDKWare.set("sensitive_could_collect", String.valueOf(couldCollect));
        final JSONObject param = new JSONObject();
        try {
            // For true the message becomes {"couldCollect":true}. Should put throw, the empty
            // object {} is sent instead.
            param.put("couldCollect", couldCollect);
        } catch (JSONException e) {
            MSDKLog.e("", "setCouldCollectSensitiveInfo with error: " + e.getMessage());
        }
        synchronized (lock){
            // The check and the queuing happen under the lock, so no entry can be added while the
            // load listener is iterating the list.
            if (MSDKPIXInit.isLoadLibDone()) {
                sendMsgToJs(JSMessageDefine.SensitiveMethod.setCouldCollectSensitiveInfo.getValue(), param.toString());
            }else {
                caches.add(new Cache(JSMessageDefine.SensitiveMethod.setCouldCollectSensitiveInfo, param.toString()));
            }
        }

    }

    /**
     * 设置敏感信息
     *
     * @param userInfo 敏感信息,json对象
     */

    public static void setSensitiveInfo(String userInfo) {
        MSDKWare.set("sensitive_json_info", userInfo);
        final JSONObject param = new JSONObject();
        try {
            // userInfo goes in as a string, not as a nested object, so {"a":1} is sent as
            // {"jsonInfo":"{\"a\":1}"}. A null userInfo leaves the object empty, giving {}.
            param.put("jsonInfo", userInfo);
        } catch (JSONException e) {
            MSDKLog.e("", "setSensitiveInfo with error: " + e.getMessage());
        }
        synchronized (lock) {
            if (MSDKPIXInit.isLoadLibDone()) {
                sendMsgToJs(JSMessageDefine.SensitiveMethod.setSensitiveInfo.getValue(), param.toString());
            }else {
                caches.add(new Cache(JSMessageDefine.SensitiveMethod.setSensitiveInfo, param.toString()));
            }
        }

    }

    /**
     * 设置对敏感信息字段的具备收集能力的开关
     *
     * @param params 敏感信息字段和具备收集能力的开关
     */

    public static void setCollectSensitiveInfo(String params) {
        MSDKWare.set("sensitive_collect_cache", params);
        final JSONObject param = new JSONObject();
        try {
            // As in setSensitiveInfo, params is embedded as an escaped string under
            // collectSensitiveInfo rather than as a nested object.
            param.put("collectSensitiveInfo", params);
        } catch (JSONException e) {
            MSDKLog.e("", "setCollectSensitiveInfo with error: " + e.getMessage());
        }
        synchronized (lock) {
            if (MSDKPIXInit.isLoadLibDone()) {
                sendMsgToJs(JSMessageDefine.SensitiveMethod.setCollectSensitiveInfo.getValue(), param.toString());
            }else {
                caches.add(new Cache(JSMessageDefine.SensitiveMethod.setCollectSensitiveInfo, param.toString()));
            }
        }

    }
}
