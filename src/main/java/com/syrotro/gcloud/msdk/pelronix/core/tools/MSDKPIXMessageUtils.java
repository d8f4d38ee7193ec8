/*
 * Wraps a sequence ID, a module name and an optional data map in a JSON envelope. Its string goes
 * to a replaceable handler, which by default forwards it to MSDKScriptVMManager.sendAsyncMessage.
 */
package com.syrotro.gcloud.msdk.pelronix.core.tools;

import android.text.TextUtils;

import com.syrotro.gcloud.msdk.pelronix.core.vm.MSDKScriptVMManager;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MSDKPIXMessageUtils {
    private static final String KEY_MODULENAME = "module";
    private static final String KEY_SEQID = "seqID";
    private static final String KEY_DATA = "data";

    private static JsMessageHandler jsMessageHandler = new JsMessageHandler() {
        @Override
        public void onSendMsg(String msg) {
            MSDKScriptVMManager.sendAsyncMessage(msg);
        }
    };

    /**
     * Passing null stops all sending, since sendMsgToJs checks for a null handler.
     */
    public static void setJsMessageHandler(JsMessageHandler messageHandler) {
        jsMessageHandler = messageHandler;
    }

    public static void sendMsgToJs(String seqID, String moduleName, Map<String, ?> dataMap) {
        JSONObject allJson = new JSONObject();
        try {
            allJson.put(KEY_SEQID, seqID);
            allJson.put(KEY_MODULENAME, moduleName);
            if (dataMap != null) {
                JSONObject dataJson = new JSONObject();
                for (Map.Entry<String, ?> entry : dataMap.entrySet()) {
                    String name = entry.getKey();
                    Object value = entry.getValue();
                    if (TextUtils.isEmpty(name)) {
                        continue;
                    }
                    dataJson.put(entry.getKey(), value == null ? "" : value);
                }
                // data holds the map as a JSON string, not a nested object, so the receiver must
                // parse it again. Empty or null keys are dropped, and null values are sent as "".
                allJson.put(KEY_DATA, dataJson.toString());
            }
        } catch (JSONException e) {
            // If a put fails, for example on a NaN Double, the partially built envelope is still
            // sent.
            MSDKLog.e("", e.toString());
        }

        if (jsMessageHandler != null) {
            jsMessageHandler.onSendMsg(allJson.toString());
        }
    }

}
