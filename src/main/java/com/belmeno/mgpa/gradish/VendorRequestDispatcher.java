/*
 * Dispatches a vendor feature request for frame interpolation or super resolution and returns a
 * JSON string holding "code", "msg" and, on success, "body". execute clears the feature's static
 * result deque and then calls the matching run method. Socket bridge types, and binder bridge
 * types when params contain "setSwitchState", send the params out and then wait up to 500 ms for a
 * reply that other code pushes onto that deque. Every other case queries the system synchronously
 * instead.
 */
package com.belmeno.mgpa.gradish;

import com.belmeno.mgpa.toolkit.util.StringUtil;
import com.belmeno.mgpa.vendor.VendorBridgeManager;
import com.belmeno.mgpa.vendor.VendorBridgeType;
import com.belmeno.mgpa.vendor.VendorKey;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class VendorRequestDispatcher {
    // Results delivered asynchronously for each feature; polled after a request is sent.
    static public LinkedBlockingDeque<String> frameResults = new LinkedBlockingDeque<>();
    /**
     * Filled by code outside this class and drained by runSuperResolution, in the same way
     * frameResults serves frame interpolation.
     */
    static public LinkedBlockingDeque<String> superResolutionResults = new LinkedBlockingDeque<>();

    static public String execute(VendorKey key, String params) {
        JSONObject result = new JSONObject();
        try {
            // This default result, with "run exception!", is what gets returned when the key
            // matches neither case or when a run method throws, because then result is never
            // reassigned.
            result.put("code", key.getKey());
            result.putOpt("msg", "run exception!");
            switch (key) {
                case FrameInterpolation:
                    // Clearing before the request stops a leftover reply from an earlier request,
                    // for example one that timed out, from being read as this request's answer.
                    frameResults.clear();
                    result = runFrameInterpolation(params);
                    break;
                case SuperResolution:
                    superResolutionResults.clear();
                    result = runSuperResolution(params);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result.toString();
    }

    static public JSONObject runFrameInterpolation(String params) throws InterruptedException, JSONException {
        JSONObject result = new JSONObject();
        result.put("code", VendorKey.FrameInterpolation.getKey());
        // Empty params return at once with only code and msg, and no body.
        if (StringUtil.isEmpty(params)) {
            result.put("msg", "param is is null");
            return result;
        }
        VendorBridgeType type = VendorBridgeManager.getAvailableVendorBridgeType();
        boolean needGetData = false;
        // These socket types always wait for an async reply, whatever the params contain.
        if (type == VendorBridgeType.VIVO_SOCKET
                || type == VendorBridgeType.KOGSOCKET
                || type == VendorBridgeType.SOCKET) {
            VendorMessageSender.getInstance().send(11, params, 50);
            needGetData = true;
        }
        if (type == VendorBridgeType.VIVO_BINDER
                || type == VendorBridgeType.VIVO_KOG_BINDER) {
            // On binder bridges only params containing "setSwitchState" are pushed, quoted as a
            // JSON string. Other binder params fall through to the synchronous query below.
            if(params.contains("setSwitchState")){
                VendorBridgeHelper.sendGameData(VendorKey.FrameInterpolation.getKey(), StringUtil.quoteJsonString(params));
                needGetData = true;
            }
        }
        if (needGetData) {
            // Takes the first queued reply within 500 ms. The reply must be JSON object text, or
            // the JSONException reaches execute, which then returns its default result.
            String data = frameResults.pollFirst(500, TimeUnit.MILLISECONDS);
            if (data == null) {
                result.put("msg", "get result async fail");
            } else {
                result.put("msg", "get result async success!");
                result.put("body", new JSONObject(data));
            }
        } else {
            // Reached when no bridge type matched or when binder params lack "setSwitchState". The
            // raw string is wrapped in body under the feature's key string.
            String result2 = VendorBridgeHelper.querySystemData(VendorKey.FrameInterpolation,params);
            JSONObject data = new JSONObject();
            if (null == result2) {
                result.put("msg", "get result sync fail");
            } else {
                result.put("msg", "get result sync success!");
                data.put(VendorKey.FrameInterpolation.getKeyStr(), result2);
                result.put("body", data);
            }
        }
        return result;
    }

    static public JSONObject runSuperResolution(String params) throws InterruptedException, JSONException {
        JSONObject result = new JSONObject();
        result.put("code", VendorKey.SuperResolution.getKey());
        if (StringUtil.isEmpty(params)) {
            result.put("msg", "param is is null");
            return result;
        }
        VendorBridgeType type = VendorBridgeManager.getAvailableVendorBridgeType();
        boolean needGetData = false;
        if (type == VendorBridgeType.VIVO_SOCKET
                || type == VendorBridgeType.KOGSOCKET
                || type == VendorBridgeType.SOCKET) {
            // Same flow as frame interpolation, but with message id 12 and the
            // superResolutionResults deque.
            VendorMessageSender.getInstance().send(12, params, 50);
            needGetData = true;
        }
        if (type == VendorBridgeType.VIVO_BINDER
                || type == VendorBridgeType.VIVO_KOG_BINDER) {
            if(params.contains("setSwitchState")){
                VendorBridgeHelper.sendGameData(VendorKey.SuperResolution.getKey(), StringUtil.quoteJsonString(params));
                // This msg is always overwritten below by the async success or fail message.
                result.put("msg", "get result success!");
                needGetData = true;
            }
        }
        if (needGetData) {
            String data = superResolutionResults.pollFirst(500, TimeUnit.MILLISECONDS);
            if (data == null) {
                result.put("msg", "get result async fail");
            } else {
                result.put("msg", "get result async success!");
                result.put("body", new JSONObject(data));
            }
        } else {
            String result2 = VendorBridgeHelper.querySystemData(VendorKey.SuperResolution,params);
            JSONObject data = new JSONObject();
            if (null == result2) {
                result.put("msg", "get result sync fail");
            } else {
                result.put("msg", "get result sync success!");
                data.put(VendorKey.SuperResolution.getKeyStr(), result2);
                result.put("body", data);
            }
        }
        return result;
    }


}
