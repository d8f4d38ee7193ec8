package com.belmeno.tgpatask.transceivertool.local;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.VmpCallback;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.json.CustomPipeReq;
import com.belmeno.tgpatask.transceivertool.json.LocalTaskParam;
import com.belmeno.tgpatask.transceivertool.report.ReportBase;
import com.belmeno.tgpatask.transceivertool.util.HttpUtil;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;
import com.belmeno.tgpatask.transceivertool.util.ThreadPoolManager;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Passes the game's parameters to the control host (enq/custompipe) and hands the server's answer
 * back unchanged as {"localTaskApi":{"code","msg","param","data":{"result":"..."},"cmd"}}.
 */
public class CustomPipe implements ILocalTask {
    @Override
    public int exceuteLocalTask(final LocalTaskParam rawData, final String uuid, final VmpCallback callback) {
        int ret = checkParam(rawData.param);
        if (ret != ErrorCode.SUCCESS.getKey()) {
            return ret;
        }
        final String url = String.format("https://%s/%s", TransceiverManager.getInstance().getBaseConfig().getHost(), "enq/custompipe");
        ThreadPoolManager.getInstance().executeTaskByCachedExecutor(new Runnable() {
            @Override
            public void run() {
                long start = System.currentTimeMillis();
                int resCode = ErrorCode.SUCCESS.getKey();
                String msg = "";
                String resp = null;
                String body = new CustomPipeReq(rawData.param).generatePostParam();
                if (body == null) {
                    resCode = ErrorCode.ERROR_PARAM_REQ_INVALID.getKey();
                    msg = "generate requestData failed";
                } else {
                    HttpUtil http = new HttpUtil();
                    http.setmConnectTimeout(3000);
                    http.setmReadTimeout(3000);
                    resp = http.post(url, body);
                    if (resp == null) {
                        resCode = ErrorCode.ERROR_HTTP_RESP_NULL.getKey();
                        msg = "no response from remote svr";
                    }
                }
                try {
                    JSONObject data = new JSONObject();
                    data.put("result", resp == null ? "" : resp);
                    JSONObject res = new JSONObject();
                    res.put("code", resCode);
                    res.put("msg", msg);
                    res.put("param", LocalTaskParam.generateJsonStr(rawData));
                    res.put("data", data);
                    res.put("cmd", rawData.cmd);
                    JSONObject info = new JSONObject();
                    info.put("localTaskApi", res);
                    if (callback != null) {
                        callback.notifySystemInfo(info.toString());
                    }
                    HashMap<String, String> report = new HashMap<>();
                    report.put("type", rawData.type);
                    report.put("cmd", rawData.cmd);
                    report.put("name", rawData.name);
                    report.put("param", LocalTaskParam.generateJsonStr(rawData));
                    report.put("taskUuid", uuid);
                    report.put("invokeCode", "");
                    report.put("executeCode", String.valueOf(resCode));
                    report.put("executeTime", String.valueOf(System.currentTimeMillis() - start));
                    report.put("executeResult", data.toString());
                    ReportBase.report("localTaskApi", report);
                } catch (Exception e) {
                    LogUtil.e("TGPATask", String.format("Exception:%s", e.toString()));
                }
            }
        });
        return ErrorCode.SUCCESS.getKey();
    }

    @Override
    public int checkParam(HashMap<String, String> param) {
        if (TransceiverManager.getInstance().getAppContext() == null) {
            LogUtil.e("TGPATask", "please init first");
            return ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
        }
        return ErrorCode.SUCCESS.getKey();
    }
}
