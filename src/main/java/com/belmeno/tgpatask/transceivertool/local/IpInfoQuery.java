/*
 * Looks up operator and location details for a host or IP by resolving it to an address and
 * running a "queryIpOperatorAndAttribution" task through CustomPipe with that address as "cip".
 * The pipe's callback unwraps the nested JSON reply and passes the inner result to the caller's
 * callback. Failures reach the caller as a JSON object with message and code: -1 for a resolution
 * or unwrap error, or the pipe's code when the task cannot start.
 */
package com.belmeno.tgpatask.transceivertool.local;

import com.belmeno.tgpatask.VmpCallback;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.json.LocalTaskParam;
import com.belmeno.tgpatask.transceivertool.util.CosSigUtil;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;

import java.net.InetAddress;

import org.json.JSONException;
import org.json.JSONObject;

public class IpInfoQuery {

    /**
     * ip must not be null, since equals is called on it and only JSONException is caught.
     */
    public void queryIpOperatorAndAttribution(String ip, VmpCallback queryIpInfoCallBack) {
        try {
            String new_ip = "";
            // An empty ip skips resolution and sends an empty "cip".
            if (!ip.equals("")) {
                try {
                    // Accepts a host name or a literal address and keeps its textual address form.
                    new_ip = InetAddress.getByName(ip).getHostAddress();
                } catch (Exception e) {
                    LogUtil.i("TGPATask", String.format("[IpInfoQuery.queryIpOperatorAndAttribution] parse ip error:%s", e.toString()));
                    JSONObject result = new JSONObject();
                    result.put("message", "parse ip error");
                    result.put("code", -1);
                    queryIpInfoCallBack.notifySystemInfo(result.toString());
                    return;
                }
            }

            // Each query gets a fresh task UUID.
            String task_uuid = CosSigUtil.getUUID();

            CustomPipe pipe = new CustomPipe();
            JSONObject params = new JSONObject();
            JSONObject paramsTest = new JSONObject();
            paramsTest.put("cmdId", "0x01");
            paramsTest.put("cip", new_ip);
            params.put("type", "queryIpOperatorAndAttribution");
            params.put("cmd", "queryIpOperatorAndAttribution");
            params.put("name", "queryIpOperatorAndAttribution");
            params.put("param", paramsTest);
            LocalTaskParam localTaskParam = new LocalTaskParam();
            // If the built parameters fail to parse, the method returns without notifying the
            // caller's callback.
            if (!localTaskParam.parseJson(params)) {
                return;
            }
            int taskCode = pipe.exceuteLocalTask(localTaskParam, task_uuid, new VmpCallback() {
                @Override
                public int notifySystemInfo(String info) {
                    try {
                        // The pipe's response is unwrapped through three levels: localTaskApi,
                        // then data, then result, each a JSON string parsed in turn. A missing
                        // level is logged, and the caller gets code -1.
                        String apiStatics = new JSONObject(info).getJSONObject("localTaskApi").getString("data");
                        String res = new JSONObject(apiStatics).getString("result");
                        JSONObject data = new JSONObject(res);
                        // Only a "success" message adds code 0; other messages are forwarded
                        // without a code unless the result already had one, and a missing
                        // "message" key goes to the error path.
                        if (data.getString("message").equals("success")) {
                            data.put("code", 0);
                        }
                        // The "ip" field is removed before the result is forwarded to the caller.
                        if (data.has("ip")) {
                            data.remove("ip");
                        }
                        queryIpInfoCallBack.notifySystemInfo(data.toString());
                    } catch (JSONException e) {
                        LogUtil.e("TGPATask", String.format("[IpInfoQuery.queryIpOperatorAndAttribution] callback error:%s", e.toString()));
                        queryIpInfoCallBack.notifySystemInfo("{\"message\":\"parse result error\",\"code\":-1}");
                    }
                    return 0;
                }
            });
            LogUtil.i("TGPATask", String.format("[IpInfoQuery.queryIpOperatorAndAttribution] ip:%s, errorCode:%s, params:%s", new_ip, taskCode, params.toString()));
            if (taskCode != ErrorCode.SUCCESS.getKey()) {
                JSONObject result = new JSONObject();
                result.put("message", "start query error");
                result.put("code", taskCode);
                queryIpInfoCallBack.notifySystemInfo(result.toString());
            }
        } catch (JSONException e) {
            // An error while building the request is only logged; the caller's callback is not
            // notified.
            e.printStackTrace();
            LogUtil.e("TGPATask", String.format("[IpInfoQuery.queryIpOperatorAndAttribution] ip:%s, error:%s", ip, e.toString()));
        }
    }
}
