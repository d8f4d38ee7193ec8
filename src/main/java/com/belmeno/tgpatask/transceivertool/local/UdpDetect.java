/*
 * Runs a UDP probe task. `exceuteLocalTask` calls `checkParam`, which validates the request and
 * copies host, port, count, timeout and content into this object's fields. It then queues an
 * `AsyncTask` on the shared cached thread pool. The task reads those fields when it runs, not when
 * it is created. It resolves the host, sends the probes through `NetUtil.sendUDPClient`, sums the
 * round-trip times into a JSON result, passes that result to the caller's callback and reports it.
 */
package com.belmeno.tgpatask.transceivertool.local;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.VmpCallback;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.json.LocalTaskParam;
import com.belmeno.tgpatask.transceivertool.model.NetworkData;
import com.belmeno.tgpatask.transceivertool.report.ReportBase;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;
import com.belmeno.tgpatask.transceivertool.util.NetUtil;
import com.belmeno.tgpatask.transceivertool.util.ThreadPoolManager;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class UdpDetect implements ILocalTask {

    String host;
    int port = 80;
    String localIP;
    int localPort = 0;
    int count = 3;
    int interval = 10;
    int timeout = 200;
    String content = "123";

    /**
     * One run of the probe, carrying the original request, its task id and the optional callback
     * that receives the result.
     */
    private class AsyncTask implements Runnable {

        private LocalTaskParam rawData;
        private String uuid;
        private VmpCallback customCallback;
        private InetAddress targetIp;
        /**
         * Starts as success and is replaced only on a DNS failure or an exception, so the code
         * that is reported is the last failure met.
         */
        private int resCode = ErrorCode.SUCCESS.getKey();

        AsyncTask(LocalTaskParam param, String taskUuid, VmpCallback callback) {
            rawData = param;
            uuid = taskUuid;
            customCallback = callback;
        }

        public void run() {
            String errMessage = "";
            JSONObject localTaskApiJson = new JSONObject();
            JSONObject dataJson = new JSONObject();
            JSONObject resJson = new JSONObject();
            long executeTimeBegin = System.currentTimeMillis();
            try {
                TransceiverManager.getInstance().refreshNetworkInfo();
                // The lookup runs on its own thread so that a slow resolver cannot block the task
                // past the fixed wait below, and the resolved address is written back into
                // `targetIp`.
                Thread dns_thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            targetIp = InetAddress.getByName(host);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // 开始执行dns线程
                dns_thread.start();
                // 延时获取结果
                Thread.sleep(2000);
                // 如果线程还存活，说明任务超时需要放弃
                if (dns_thread.isAlive() || targetIp == null) {
                    // The full two-second wait always passes, even if the lookup finishes at once.
                    // If the thread is still alive or the lookup threw, no packets are sent and
                    // the data object stays empty.
                    LogUtil.e("TGPATask", "parse host timeout or failed");
                    resCode = ErrorCode.ERROR_DATA_DNS_PARSE.getKey();
                    errMessage = "detect failed response:null";
                } else {
                    // 拨测命令
                    StringBuilder pingData = new StringBuilder();
                    String summary = "";
                    int maxRtt = 0;
                    int minRtt = 0;
                    int rttSum = 0;
                    int receiveCount = 0;
                    // 使用回显结果
                    for (NetworkData netRes : NetUtil.sendUDPClient(targetIp.getHostAddress(), port, count, content,
                            timeout, interval)) {
                        // A probe with no raw content is written as "x", so the response string
                        // keeps one entry per probe in send order.
                        pingData.append(String.format(Locale.ENGLISH, "%s ", netRes.mRawContent == null ? "x" : netRes.mRawContent));
                        if (netRes.mResult) {
                            // Each probe adds one entry, so replies of 12 ms, a loss and 15 ms
                            // give "12 -1 15 ".
                            summary = String.format(Locale.ENGLISH, "%s%d ", summary, netRes.mRTT);
                            receiveCount += 1;
                            // Zero means no minimum has been set yet, so the first reply always
                            // becomes the minimum: 12 and then 15 leave 12.
                            minRtt = minRtt > netRes.mRTT || minRtt == 0 ? netRes.mRTT : minRtt;
                            maxRtt = maxRtt < netRes.mRTT ? netRes.mRTT : maxRtt;
                            rttSum += netRes.mRTT;
                        } else {
                            summary = String.format("%s%s ", summary, "-1");
                        }
                    }
                    // 计算平均时延
                    float avgRtt = 0.0F;
                    if (receiveCount != 0) {
                        // Both operands are ints, so the division truncates before the result
                        // becomes a float: a sum of 27 over 2 replies gives 13.0.
                        avgRtt = rttSum / receiveCount;
                    }
                    // 丢包率
                    int loseRate = 0;
                    if (count != 0) { // 只有在请求次数不为0的时候，计算丢包率才有意义
                        // Integer percentage of probes that got no reply: with a count of 3 and 2
                        // replies, (1*100)/3 gives 33.
                        loseRate = (count - receiveCount) * 100 / count;
                    }
                    // create result
                    resJson.put("ip", targetIp.getHostAddress());
                    resJson.put("raw_info", summary);
                    resJson.put("raw_response", pingData.toString());
                    resJson.put("min_rtt", String.valueOf(minRtt));
                    resJson.put("max_rtt", String.valueOf(maxRtt));
                    resJson.put("avg_rtt", String.valueOf(avgRtt));
                    resJson.put("pkg_loss_rate", String.valueOf(loseRate));
                    resJson.put("send_pkg", String.valueOf(count));
                    resJson.put("rece_pkg", String.valueOf(receiveCount));
                    LogUtil.i("TGPATask", String.format("remote server response: %s", pingData.toString()));
                }
            } catch (Exception e) {
                resCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
                errMessage = e.toString();
                LogUtil.e("TGPATask", String.format("Exception:%s", e.toString()));
            } finally {
                try {
                    // The finally block builds and delivers the result on every path, whether the
                    // run succeeded, failed DNS or threw.
                    localTaskApiJson.put("code", resCode);
                    localTaskApiJson.put("msg", errMessage);
                    localTaskApiJson.put("param", LocalTaskParam.generateJsonStr(rawData));
                    localTaskApiJson.put("data", resJson);
                    localTaskApiJson.put("cmd", rawData.cmd);
                    dataJson.put("localTaskApi", localTaskApiJson);
                    // 回调给添加人
                    if (customCallback != null) {
                        // The callback gets the result wrapped under "localTaskApi" as a JSON
                        // string. If no callback was given, only the report below is sent.
                        customCallback.notifySystemInfo(dataJson.toString());
                    }
                    // 上报
                    long executeTime = System.currentTimeMillis() - executeTimeBegin;
                    // The report repeats the request, the task id, the result code, the elapsed
                    // milliseconds since the task began and the result JSON.
                    HashMap<String, String> hubbleKV = new HashMap<>();
                    hubbleKV.put("type", rawData.type);
                    hubbleKV.put("cmd", rawData.cmd);
                    hubbleKV.put("name", rawData.name);
                    hubbleKV.put("param", LocalTaskParam.generateJsonStr(rawData));
                    hubbleKV.put("taskUuid", uuid);
                    hubbleKV.put("invokeCode", "");
                    hubbleKV.put("executeCode", String.valueOf(resCode));
                    hubbleKV.put("executeTime", String.valueOf(executeTime));
                    hubbleKV.put("executeResult", resJson.toString());
                    ReportBase.report("localTaskApi", hubbleKV);
                } catch (Exception eIn) {
                    // A failure while building the result or reporting it is only logged, so the
                    // callback may not be called at all.
                    LogUtil.e("TGPATask", String.format("Exception:%s", eIn.toString()));
                    eIn.printStackTrace();
                }
            }
        }
    }

    /**
     * The return value reflects only validation. The probe result arrives later through the
     * callback, on a pool thread.
     */
    @Override
    public int exceuteLocalTask(LocalTaskParam param, String taskUuid, VmpCallback callback) {
        // 做参数校验
        int res = checkParam(param.param);
        if (res != ErrorCode.SUCCESS.getKey()) {
            return res;
        }
        AsyncTask task = new AsyncTask(param, taskUuid, callback);
        ThreadPoolManager.getInstance().executeTaskByCachedExecutor(task);
        return ErrorCode.SUCCESS.getKey();
    }

    @Override
    public int checkParam(HashMap<String, String> params) {
        // Validation fails until the manager has an app context.
        if (TransceiverManager.getInstance().getAppContext() == null) {
            LogUtil.e("TGPATask", "please init first");
            return ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
        }
        // 判断数据是否允许处理，满足必要的数据要求
        if (params.get("host") == null || params.get("host").length() < 4) {
            LogUtil.e("TGPATask", "invalid host");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }
        host = params.get("host");
        // 校验端口参数
        try {
            // The port is required. A missing value makes `parseInt` throw, and the catch below
            // turns that into an invalid-parameter code.
            int tmpI = Integer.parseInt(params.get("port"));
            if (tmpI > 65535 || tmpI < 1) {
                LogUtil.e("TGPATask", "invalid port");
                return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
            }
            port = tmpI;
        } catch (Exception e) {
            LogUtil.e("TGPATask", "invalid port");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }
        // 校验次数参数，默认1次
        try {
            if (!params.containsKey("count")) {
                // A missing count is written into the caller's map as "1", which overrides the
                // field's default of 3.
                params.put("count", "1");
            }
            int tmpI = Integer.parseInt(params.get("count"));
            // The count must be between 1 and 200 inclusive. This also keeps the loss-rate
            // division from ever dividing by zero.
            if (tmpI > 200 || tmpI < 1) {
                LogUtil.e("TGPATask", "invalid count");
                return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
            }
            count = tmpI;
        } catch (Exception e) {
            LogUtil.e("TGPATask", "invalid count");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }
        // 校验超时参数
        try {
            // The timeout is optional. A value is kept only if it lies strictly between 1 and
            // 1500. Otherwise the previous value stays, at first 200, and a missing timeout only
            // prints a stack trace.
            int tmpI = Integer.parseInt(params.get("timeout"));
            if (tmpI < 1500 && tmpI > 1) {
                timeout = tmpI;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The content sent in each probe must be between 2 and 60000 characters long.
        if (params.get("content") == null || params.get("content").length() < 2 || params.get("content").length() > 60000) {
            LogUtil.e("TGPATask", "invalid content");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }
        content = params.get("content");
        return ErrorCode.SUCCESS.getKey();
    }
}
