/*
 * Validates ping settings from a task's parameter map, stores them in this object's fields, then
 * runs the detection on a cached thread pool so the caller returns at once. The queued task reads
 * host, count, size, interval and timeout from the outer object when it runs, not when it is
 * queued, so checkParam must finish before the task is submitted. The task resolves the host on
 * its own thread, pings it through the native layer, and turns the semicolon-separated round-trip
 * times into min, max, average and loss statistics. Every run ends by sending a JSON summary to
 * the callback and to ReportBase.
 */
package com.belmeno.tgpatask.transceivertool.local;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.VmpCallback;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.cpp.NativeManager;
import com.belmeno.tgpatask.transceivertool.json.LocalTaskParam;
import com.belmeno.tgpatask.transceivertool.report.ReportBase;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;
import com.belmeno.tgpatask.transceivertool.util.ThreadPoolManager;

import java.net.InetAddress;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * IcmpDetect检测
 */
public class IcmpDetect implements ILocalTask {

    //host 标识
    String host = "";
    //Ping包的个数
    int count = 3;
    //Ping包的大小，单位为Byte
    int size = 32;
    //响应超时时间
    int timeout = 1000;
    //Ping包间隔时间,默认10
    int interval = 10;

    /**
     * 校验参数后，在线程池中异步执行ICMP检测
     *
     * @param param
     * @param taskUuid
     * @param callback
     * @return
     */
    @Override
    public int exceuteLocalTask(LocalTaskParam param, String taskUuid, VmpCallback callback) {
        // checkParam both validates and writes the fields that AsyncTask reads, so a non-success
        // code returns here before anything is queued.
        int ret = checkParam(param.param);
        if (ret != ErrorCode.SUCCESS.getKey()) {
            return ret;
        } else {
            // The returned code only says whether the parameters were accepted; the detection
            // result arrives later through the callback.
            AsyncTask asyncTask = new AsyncTask(param, taskUuid, callback);
            ThreadPoolManager.getInstance().executeTaskByCachedExecutor(asyncTask);
        }

        return ErrorCode.SUCCESS.getKey();
    }

    /**
     * 校验实例化类的时候传入的参数
     *
     * @param
     * @return 0标识成功，其他数值标识参数错误
     */
    @Override
    public int checkParam(HashMap<String, String> extraData) {

        // Without an application context nothing can run, so this is reported as an init error
        // rather than a parameter error.
        if (TransceiverManager.getInstance().getAppContext() == null) {
            LogUtil.e("TGPATask", "please init first");
            return ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
        }

        if (extraData == null) {
            LogUtil.e("TGPATask", "extraData is null");
            return ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
        }

        // Only the presence and a length of at least 4 characters are checked here; whether the
        // host resolves is found out later in the task.
        if (extraData.get("host") == null || extraData.get("host").length() < 4) {
            LogUtil.e("TGPATask", "invalid host");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        } else {
            String tmp = extraData.get("host");
            this.host = tmp;

            try {
                // A missing count is written back into the caller's map as "1", so the default
                // applies instead of the field's initial 3.
                if (!extraData.containsKey("count")) {
                    extraData.put("count", "1");
                }
                int count = Integer.parseInt(extraData.get("count"));
                // Accepted range is 1 to 200 inclusive; a non-numeric value throws
                // NumberFormatException and is rejected by the catch below.
                if (count > 200 || count < 1) {
                    LogUtil.e("TGPATask", "invalid count");
                    return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
                } else {
                    this.count = count;
                }
            } catch (Exception e) {
                LogUtil.e("TGPATask", "invalid count");
                return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
            }

            try {
                // A missing size defaults to 16 bytes and is written back into the map; accepted
                // range is 16 to 1472 inclusive.
                if (!extraData.containsKey("size")) {
                    extraData.put("size", String.valueOf(16));
                }
                int size = Integer.parseInt(extraData.get("size"));
                if (size > 1472 || size < 16) {
                    LogUtil.e("TGPATask", "invalid size");
                    return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
                } else {
                    this.size = size;
                }
            } catch (Exception e) {
                LogUtil.e("TGPATask", "invalid size");
                return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
            }

            try {
                // Timeout is optional: a missing key makes parseInt(null) throw, which is only
                // printed, and any value outside 2 to 999 (including 1000) leaves the field at its
                // previous value.
                int timeout = Integer.parseInt(extraData.get("timeout"));
                if (timeout < 1000 && timeout > 1) {
                    this.timeout = timeout;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Interval follows the same pattern: optional, kept only when between 2 and 1499,
                // otherwise the field keeps its default of 10.
                int interval = Integer.parseInt(extraData.get("interval"));
                if (interval < 1500 && interval > 1) {
                    this.interval = interval;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return ErrorCode.SUCCESS.getKey();
    }

    /**
     * IcmpDetect 异步发送
     */
    private class AsyncTask implements Runnable {

        /**
         * Starts as success and is overwritten by each failure path; the finally block reads it
         * for both the callback and the report.
         */
        int resCode = ErrorCode.SUCCESS.getKey();

        LocalTaskParam rawData;
        String uuid;
        /**
         * Written by the resolver thread and read by the pool thread after the wait; stays null
         * when resolution throws.
         */
        InetAddress targetIp;

        VmpCallback customCallback;

        AsyncTask(LocalTaskParam rawData, String uuid, VmpCallback callback) {
            this.rawData = rawData;
            this.uuid = uuid;
            this.customCallback = callback;
        }

        public void run() {
            JSONObject callStatics = new JSONObject();
            JSONObject resultData = new JSONObject();
            JSONObject apiStatics = new JSONObject();

            long startTs = System.currentTimeMillis();

            String errMsg = "";

            try {
                TransceiverManager appCore = TransceiverManager.getInstance();
                appCore.refreshNetworkInfo();

                //开启一个子线程用于解析host地址
                Thread worker = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            targetIp = InetAddress.getByName(host);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // Resolution runs on a separate thread so a slow DNS lookup cannot hold this task
                // beyond the fixed wait below.
                worker.start();
                //等待2s,判断worker是否执行完毕，如果未执行完毕，则返回失败
                Thread.sleep(2000);
                // The sleep always lasts the full 2 seconds, even if resolution finished sooner;
                // ping only starts when the resolver has ended and produced an address, otherwise
                // a DNS parse error is reported.
                if (!worker.isAlive() && targetIp != null) {
                    //发送检测包
                    NativeManager natManager = NativeManager.getInstance();
                    // The payload is a zero-filled array of size bytes; count, interval and
                    // timeout come from the validated fields.
                    String result = natManager.ping(targetIp.getHostAddress(), new byte[size], count, interval, timeout);

                    if (result == null) {
                        //返回结果为NULL，则标识检测失败
                        LogUtil.e("TGPATask", "detect failed response:null");
                        resCode = ErrorCode.ERROR_HTTP_RESP_NULL.getKey();
                        errMsg = "detect failed response:null";
                    } else {
                        //返回结果为以;分隔的各包时延，-1.000表示该包丢失
                        String[] resultDetail = result.split(";");

                        float lossRate = 0.0f;
                        float avgRtt = 0.0f;
                        int receCount = 0;
                        float minRtt = 0.0f;
                        float maxRtt = 0.0f;
                        float sumRtt = 0.0f;
                        // Empty entries and "-1.000" (a lost packet) are skipped. Example:
                        // "12.5;-1.000;8.0" with count 3 gives receCount 2, min 8.0, max 12.5, sum
                        // 20.5 and avg 10.25.
                        for (String s : resultDetail) {
                            if (s.length() >= 1 && s.compareToIgnoreCase("-1.000") != 0) {
                                float tmpRtt = Float.parseFloat(s);
                                receCount++;
                                // 0.0 marks the minimum as not yet set, so the first received time
                                // always takes it.
                                if (minRtt > tmpRtt || minRtt == 0.0f) {
                                    minRtt = tmpRtt;
                                }

                                if (maxRtt < tmpRtt) {
                                    maxRtt = tmpRtt;
                                }

                                sumRtt += tmpRtt;
                            }
                        }

                        if (receCount != 0) {
                            avgRtt = sumRtt / receCount;
                        }
                        if (count != 0) {
                            // The division is done in int before becoming a float, so it
                            // truncates: with count 3 and receCount 2, (1*100)/3 gives 33, stored
                            // as 33.0.
                            lossRate = ((count - receCount) * 100 / count);
                        }

                        resultData.put("ip", targetIp.getHostAddress());
                        // raw_info keeps the native string with separators turned into spaces and
                        // the ends trimmed.
                        resultData.put("raw_info", result.replaceAll(";", " ").trim());
                        resultData.put("min_rtt", String.valueOf(minRtt));
                        resultData.put("max_rtt", String.valueOf(maxRtt));
                        resultData.put("avg_rtt", String.valueOf(avgRtt));
                        resultData.put("pkg_loss_rate", String.valueOf(lossRate));
                        resultData.put("send_pkg", String.valueOf(count));
                        resultData.put("rece_pkg", String.valueOf(receCount));
                        LogUtil.i("TGPATask", String.format("remote server response:%s", result));
                    }
                } else {
                    //解析超时或失败，一律作为解析失败处理
                    LogUtil.e("TGPATask", "parse host timeout or failed");
                    resCode = ErrorCode.ERROR_DATA_DNS_PARSE.getKey();
                    errMsg = "detect failed response:null";
                }


            } catch (Exception e) {
                // Any exception, such as a non-numeric entry in Float.parseFloat or an interrupted
                // sleep, becomes an unknown failure carrying the exception text.
                resCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
                errMsg = e.toString();
                LogUtil.e("TGPATask", String.format("Exceptin:%s\n", e.toString()));
            } finally {
                // The finally block runs on every path, so the callback and the report are
                // attempted even after a failure; errors while building them are only logged.
                try {
                    callStatics.put("code", resCode);
                    callStatics.put("msg", errMsg);
                    callStatics.put("param", LocalTaskParam.generateJsonStr(rawData));
                    callStatics.put("data", resultData);
                    callStatics.put("cmd", rawData.cmd);

                    // The callback receives the summary nested under the "localTaskApi" key, with
                    // statistics under "data".
                    apiStatics.put("localTaskApi", callStatics);

                    if (customCallback != null) {
                        customCallback.notifySystemInfo(apiStatics.toString());
                    }
                    // Measured from the start of run, so it includes the fixed 2-second resolution
                    // wait.
                    long exceuteTime = System.currentTimeMillis() - startTs;

                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("type", rawData.type);
                    hashMap.put("cmd", rawData.cmd);
                    hashMap.put("name", rawData.name);
                    hashMap.put("param", LocalTaskParam.generateJsonStr(rawData));

                    hashMap.put("taskUuid", uuid);
                    hashMap.put("invokeCode", "");
                    hashMap.put("executeCode", String.valueOf(resCode));
                    hashMap.put("executeTime", String.valueOf(exceuteTime));
                    hashMap.put("executeResult", resultData.toString());

                    ReportBase.report("localTaskApi", hashMap);
                } catch (Exception e) {
                    LogUtil.e("TGPATask", String.format("Exceptin:%s", e.toString()));
                    e.printStackTrace();
                }
            }
        }
    }
}
