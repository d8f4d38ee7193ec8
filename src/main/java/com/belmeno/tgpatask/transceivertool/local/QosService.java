/*
 * Runs the client side of QoS sessions that a remote service opens and stops for target IPs,
 * through one shared instance. startQosApp and stopQosApp check a local task, return at once and
 * do the network work on a background thread. The start path posts a request to enq/startQos,
 * which may carry ping probe data. It then records each IP the service grants, with its
 * correlation id, type and end time, and may start a PingMonitor. The stop path cancels every
 * recorded session through enq/stopQos. The in-memory records are rewritten to a JSON file after
 * each change, and clearHistoryQos reads that file to cancel sessions still listed as running
 * before resetting it; results go back through the manager's signal pipe callback as a
 * localTaskApi message and are reported as events.
 */
package com.belmeno.tgpatask.transceivertool.local;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.transceivertool.constant.ConfigConsts;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.cpp.NativeManager;
import com.belmeno.tgpatask.transceivertool.json.LocalTaskParam;
import com.belmeno.tgpatask.transceivertool.json.QosStrategyReq;
import com.belmeno.tgpatask.transceivertool.report.ReportBase;
import com.belmeno.tgpatask.transceivertool.util.DateUtil;
import com.belmeno.tgpatask.transceivertool.util.FileUtil;
import com.belmeno.tgpatask.transceivertool.util.HttpUtil;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;
import com.belmeno.tgpatask.transceivertool.util.NetUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single instance is reached through getInstance. The methods that change or scan the session
 * maps are synchronized on that instance, and startQosApp takes the same lock for its per-IP
 * cleanup.
 */
public class QosService {
    /**
     * Stays empty until refreshSecurityToken finds a "result" field in the token response. nonce
     * and mdatetime stay null until then, and all three are replaced together on each successful
     * refresh.
     */
    private String securityToken = "";
    private String nonce;
    private String mdatetime;

    /**
     * Maps the IP given to startQosApp to the uuid of its latest granted session. clearHistoryQos
     * and cancelQosAll replace it with an empty map.
     */
    private HashMap<String, String> qosEventIdMap = new HashMap<>();
    /**
     * Holds a single tag for the whole device: each successful start overwrites it, whichever IP
     * it was for.
     */
    private String qosEventTag = "";
    /**
     * Key is an IP granted by the server. Value is a JSON object with correlationId, qosType and
     * endTimeStamp, the last in epoch seconds. This map drives the expiry checks and cancellation,
     * and it is the only source rsyncQosRecord writes to the record file.
     */
    private HashMap<String, JSONObject> ipQoSInfoMap = new HashMap<>();
    /**
     * One PingMonitor per requested IP. A later start on the same IP stops the old monitor and
     * replaces it, and cancelQosAll stops them all and clears the map.
     */
    private HashMap<String, PingMonitor> ipPingMonitorInfoMap = new HashMap<>();

    public String getQosEventId(String ip) {
        // Returns null for an IP that has no successful start since the last reset.
        return qosEventIdMap.get(ip);
    }

    public String getQosEventTag() {
        return qosEventTag;
    }

    public void setQosEventId(String ip, String qosEventId) {
        qosEventIdMap.put(ip, qosEventId);
    }

    public void setQosEventTag(String tag) {
        qosEventTag = tag;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    public static QosService getInstance() {
        // The holder class below is loaded on the first call, so the instance is created then, and
        // exactly once, by the class initialisation rules of the JVM.
        return QosService.QosServiceInstance.INSTANCE;
    }

    /**
     * Does nothing if the record file is absent. Otherwise it cancels on the server every listed
     * session that has not yet expired, then resets the file to "{}" and clears the event id map
     * and tag. ipQoSInfoMap is left as it is.
     */
    public void clearHistoryQos() {
        String path = FileUtil.getExFileDir(TransceiverManager.getInstance().getAppContext());
        String qosLocalPath = String.format("%s/%s", path, ConfigConsts.QOSLOCALFILE);
        if (FileUtil.checkFileExsits(qosLocalPath)) {
            LogUtil.i("TGPATask", "try to init qos record by file");
            try {
                String fileString = FileUtil.getStringFromFile(qosLocalPath);
                JSONObject testMasterObject = new JSONObject(fileString);

                // Expects the layout written by rsyncQosRecord. The "{}" this method leaves behind
                // has no "qos" key, so a second call throws here, goes to the outer catch and
                // cancels nothing, but still resets the file in finally.
                JSONArray objects = testMasterObject.getJSONObject("qos").getJSONArray("record");
                // Epoch seconds, the same unit as the stored endTimeStamp. For example, with now
                // at 1000, a record ending at 1200 is cancelled and one ending at 900 is skipped.
                long epochSecond = (System.currentTimeMillis() / 1000L);

                for (int index = 0; index < objects.length(); ++index) {
                    // This read sits outside the inner try. A record without endTimeStamp throws
                    // to the outer catch, and the loop stops for every record after it.
                    long endTimeStamp = objects.getJSONObject(index).getLong("endTimeStamp");
                    try {
                        JSONObject object = objects.getJSONObject(index);
                        String correlationId = object.getString("correlationId");
                        String qosType = objects.getJSONObject(index).getString("qosType");

                        // Sessions that are still running are cancelled on the server
                        if (endTimeStamp > epochSecond && !correlationId.equals("") && !qosType.equals("")) {
                            String ipInfo = "ip:" + objects.getJSONObject(index).getString("ip");
                            // The result is the server code as text, or "-2" when no usable
                            // response came back. It is only logged, so the record is dropped by
                            // the file reset whether or not the cancel worked.
                            String result = this.cancelQosByCorrelationId(correlationId, qosType);
                            LogUtil.i("TGPATask", String.format("[qos delete]%s %s %s",
                                    ipInfo, correlationId, result));
                        }
                    } catch (Exception e) {
                        // The "ip" lookup in this handler can throw too. A record missing "ip"
                        // then escapes to the outer catch, which ends the loop.
                        LogUtil.e("TGPATask", "ip:" + objects.getJSONObject(index).getString("ip") + ",error:" + e.toString());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e("TGPATask", e.toString());
            } finally {
                try {
                    // finally runs after success or any parse failure. The file and the event id
                    // and tag are cleared even when some cancels failed or were never tried.
                    FileUtil.saveFile(qosLocalPath, "{}");
                    qosEventIdMap = new HashMap<>();
                    qosEventTag = "";
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e("TGPATask", e.toString());
                }
            }
        }
    }

    /**
     * endTimeStamp is stored in seconds, so it is scaled to milliseconds before the compare. For
     * example, 1570 becomes 1,570,000 ms, and the IP counts as active while currentTimeMillis is
     * below that. An unknown IP or an unreadable record gives false.
     */
    public synchronized boolean isQosByIp(String ip) {
        if (ipQoSInfoMap.containsKey(ip)) {
            try {
                long timeStamp = ipQoSInfoMap.get(ip).getLong("endTimeStamp") * 1000L;
                return System.currentTimeMillis() < timeStamp;
            } catch (Exception e) {
                LogUtil.e("TGPATask", e.toString());
            }
        }
        return false;
    }

    /**
     * Returns true as soon as any record is still unexpired. A record whose endTimeStamp cannot be
     * read returns false at once, and the records after it are not checked.
     */
    public synchronized boolean isQosByDevice() {
        for (String ip : ipQoSInfoMap.keySet()) {
            try {
                long timeStamp = ipQoSInfoMap.get(ip).getLong("endTimeStamp") * 1000L;
                if (System.currentTimeMillis() < timeStamp) {
                    return true;
                }
            } catch (Exception e) {
                LogUtil.e("TGPATask", e.toString());
                return false;
            }
        }
        return false;
    }

    /**
     * Makes a GET to the configured token URL with 3 s connect and read timeouts. A qosApiMonitor
     * event carrying the round-trip time in ms is reported whether or not a body arrives. Returns
     * true only when the token fields were replaced.
     */
    public boolean refreshSecurityToken() {
        HashMap<String, String> eventMap = new HashMap<>();
        eventMap.put("function", "qos189gettoken");
        eventMap.put("method", "GET");

        long reqStamp = System.currentTimeMillis();
        String getTokenUrl = TransceiverManager.getInstance().getControlConfig().getQosConfig().getSecurityTokenUrl();
        HttpUtil httpUtil = new HttpUtil();
        httpUtil.setmConnectTimeout(3000);
        httpUtil.setmReadTimeout(3000);
        String responeString = httpUtil.get(getTokenUrl);
        long respStamp = System.currentTimeMillis();
        eventMap.put("costTime", String.valueOf((respStamp - reqStamp)));
        if (responeString != null) {
            LogUtil.i("TGPATask", "response is received");
            // "200" is recorded whenever any body comes back, whatever it contains. The full body
            // goes into respMsg.
            eventMap.put("respCode", "200");
            eventMap.put("respMsg", responeString);
            ReportBase.report("qosApiMonitor", eventMap);
            try {
                JSONObject jsonObject = new JSONObject(responeString);
                // The token changes only when "result" is present. A body that is not JSON or has
                // no result leaves the old token, nonce and time in place and returns false.
                if (jsonObject.has("result")) {
                    securityToken = jsonObject.getString("result");
                    // A UUID string has 36 characters with 4 hyphens, so the nonce is 32
                    // upper-case hex characters.
                    nonce = UUID.randomUUID().toString().replace("-", "").toUpperCase();
                    mdatetime = DateUtil.getCurrentTime("yyyy-MM-dd'T'HH:mm:ss'Z'");
                    return true;
                }
            } catch (Exception e) {
                LogUtil.e("TGPATask", e.toString());
            }
        } else {
            LogUtil.e("TGPATask", "response is null");
            eventMap.put("respMsg", "");
            eventMap.put("respCode", "");
            ReportBase.report("qosApiMonitor", eventMap);
        }

        return false;
    }

    /**
     * Posts {"instanceId":[id],"qosType":type} to enq/queryQos on the base host with 10 s
     * timeouts. Returns true only when code is 0 and data maps this id to "success". A null
     * response, a missing field or any exception gives false.
     */
    private boolean queryQosByCorrelationId(String correlationId, String qosType) {
        ArrayList<String> correlationIdList = new ArrayList<>();
        correlationIdList.add(correlationId);
        String qosHost = TransceiverManager.getInstance().getBaseConfig().getHost();
        String requrl = String.format("https://%s/%s", qosHost, "enq/queryQos");

        HttpUtil httpUtil = new HttpUtil();
        httpUtil.setmConnectTimeout(10 * 1000);
        httpUtil.setmReadTimeout(10 * 1000);

        JSONObject postParams = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            for (String res : correlationIdList) {
                array.put(res);
            }
            postParams.put("instanceId", array);
            postParams.put("qosType", qosType);

            String response = httpUtil.post(requrl, postParams.toString());

            if (response == null) {
                return false;
            }

            JSONObject respobj = new JSONObject(response);
            if ((respobj.getInt("code") == 0)
                    && respobj.getJSONObject("data").getString(correlationId).equals("success")) {
                return true;
            }
        } catch (Exception e) {
            LogUtil.e("TGPATask", String.format("correlationId=[%s]拆除异常, message=[%s]", correlationIdList.toString(), e.toString()));
        }
        return false;
    }

    /**
     * Clears the event id and tag first. If any session or monitor is recorded, it cancels each
     * session on the server, stops every monitor and drops all local records. In both branches the
     * record file is then rewritten.
     */
    public synchronized void cancelQosAll() {
        qosEventTag = "";
        qosEventIdMap = new HashMap<>();
        if ((ipQoSInfoMap.size() > 0) || (ipPingMonitorInfoMap.size() > 0)) {
            JSONObject jsonObject = new JSONObject();
            for (Map.Entry<String, JSONObject> entry : ipQoSInfoMap.entrySet()) {
                JSONObject jsonObject1 = entry.getValue();
                try {
                    // Per-IP results are gathered only for the log line. "-3" marks a stored
                    // record missing correlationId or qosType, and request or parse failures come
                    // back as "-2" from the cancel call.
                    String result = cancelQosByCorrelationId(jsonObject1.getString("correlationId"), jsonObject1.getString("qosType"));
                    jsonObject.put(entry.getKey(), result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    try {
                        jsonObject.put(entry.getKey(), "-3");
                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                        LogUtil.e("TGPATask", e.toString());
                    }
                }
            }
            for (String ip : ipPingMonitorInfoMap.keySet()) {
                // Null map entries are skipped, so only live monitors get stopped.
                if (ipPingMonitorInfoMap.get(ip) != null) {
                    ipPingMonitorInfoMap.get(ip).stopMonitor();
                }
            }
            LogUtil.i("TGPATask", "cancelQoSResult:" + jsonObject.toString());

            // Local records are cleared whatever each cancel returned, so a failed server cancel
            // is not retried later.
            ipQoSInfoMap.clear();
            ipPingMonitorInfoMap.clear();
            // With both maps now empty, the file is saved with an empty record array.
            rsyncQosRecord();
        } else {
            // Even with nothing to cancel, the file is rewritten so it holds an empty record list,
            // never stale entries.
            rsyncQosRecord();
        }
    }

    private String cancelQosByCorrelationId(String correlationId, String qosType) {
        // Wraps one id in a list so the list overload builds the same request body.
        ArrayList<String> correlationIdList = new ArrayList<>();
        correlationIdList.add(correlationId);
        return cancelQosByCorrelationId(correlationIdList, qosType);
    }

    /**
     * Posts the ids and type to enq/stopQos with 10 s timeouts and returns the server "code" as
     * text, such as "0". It returns "-2" when the response is null, is not JSON, lacks code, or
     * the request throws.
     */
    private String cancelQosByCorrelationId(ArrayList<String> correlationIdList, String qosType) {
        String qosHost = TransceiverManager.getInstance().getBaseConfig().getHost();
        String requrl = String.format("https://%s/%s", qosHost, "enq/stopQos");
        HttpUtil httpUtil = new HttpUtil();
        httpUtil.setmConnectTimeout(10 * 1000);
        httpUtil.setmReadTimeout(10 * 1000);

        JSONObject postParams = new JSONObject();
        try {
            JSONArray instanceIds = new JSONArray();
            for (String correlationId : correlationIdList) {
                instanceIds.put(correlationId);
            }

            postParams.put("instanceId", instanceIds);
            postParams.put("qosType", qosType);
            String response = httpUtil.post(requrl, postParams.toString());
            JSONObject jsonObject = null;
            if (response != null) {
                jsonObject = new JSONObject(response);
                return String.valueOf(jsonObject.getInt("code"));
            }
            return "-2";
        } catch (Exception e) {
            LogUtil.e("TGPATask", String.format("correlationId=[%s]拆除异常, message=[%s]", correlationIdList.toString(), e.toString()));
            return "-2";
        }
    }

    public String getNonce() {
        // Null until the first successful refreshSecurityToken.
        return nonce;
    }

    public String getMdatetime() {
        return mdatetime;
    }

    private static class QosServiceInstance {
        private static final QosService INSTANCE = new QosService();
    }

    /**
     * Rebuilds the whole file from ipQoSInfoMap as {"qos":{"record":[{ip, correlationId, qosType,
     * endTimeStamp}]}}, the layout clearHistoryQos reads. If a record lacks one of these fields,
     * the exception is thrown before saveFile, so the file keeps its previous content.
     */
    private synchronized void rsyncQosRecord() {
        String path = FileUtil.getExFileDir(TransceiverManager.getInstance().getAppContext());
        String qosLocalPath = String.format("%s/%s", path, ConfigConsts.QOSLOCALFILE);
        FileUtil.createFile(qosLocalPath);
        if (!FileUtil.checkFileExsits(qosLocalPath)) {
            FileUtil.createFile(qosLocalPath);
        }

        try {
            LogUtil.i("TGPATask", "try to init qos record by file");
            JSONObject rootObject = new JSONObject();
            JSONObject qosObject = new JSONObject();
            JSONArray array = new JSONArray();

            for (String ip : ipQoSInfoMap.keySet()) {
                JSONObject object = new JSONObject();
                object.put("ip", ip);
                object.put("correlationId", ipQoSInfoMap.get(ip).getString("correlationId"));
                object.put("qosType", ipQoSInfoMap.get(ip).getString("qosType"));
                object.put("endTimeStamp", ipQoSInfoMap.get(ip).getString("endTimeStamp"));
                array.put(object);
            }

            qosObject.put("record", array);
            rootObject.put("qos", qosObject);
            FileUtil.saveFile(qosLocalPath, rootObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("TGPATask", e.toString());
        }
    }

    public int stopQosApp(final LocalTaskParam localTaskParam) {
        if (localTaskParam.param.get("ip") == null || localTaskParam.param.get("ip").length() < 4) {
            LogUtil.e("TGPATask", "invalid host");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }
        if (!TransceiverManager.getInstance().getControlConfig().getQosAvailable()) {
            LogUtil.i("TGPATask", "qosService功能无法开启，qos云控未开启");
            return ErrorCode.ERROR_CONFIG_FUNC_CLOSE.getKey();
        }
        // The cancels make blocking network calls, so they run on a new thread. The outcome
        // reaches the caller only through the callback.
        new Thread(new Runnable() {
            @Override
            public void run() {
                QosService.getInstance().cancelQosAll();
                try {
                    // With no callback set, the cancel still runs but no result is sent anywhere.
                    if (TransceiverManager.getInstance().signalPipeCallback != null) {

                        JSONObject finalJsonObject = new JSONObject();
                        JSONObject jsonObject = new JSONObject();
                        // Read after cancelQosAll has emptied the map. The zero start, zero
                        // duration and empty tag and uuid that follow mark that no session is
                        // active.
                        jsonObject.put("qosState", QosService.getInstance().isQosByDevice());
                        jsonObject.put("qosStartUnixTimestamp", 0);
                        jsonObject.put("qosDuration", 0);
                        jsonObject.put("qosTag", "");
                        jsonObject.put("qosUuid", "");

                        finalJsonObject.put("code", "0");
                        finalJsonObject.put("msg", "ok");
                        finalJsonObject.put("param", LocalTaskParam.generateJsonStr(localTaskParam));
                        finalJsonObject.put("data", jsonObject);
                        finalJsonObject.put("cmd", localTaskParam.cmd);

                        JSONObject jsonObject1 = new JSONObject();
                        jsonObject1.put("localTaskApi", finalJsonObject);
                        TransceiverManager.getInstance().signalPipeCallback.notifySystemInfo(jsonObject1.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtil.i("TGPATask", e.toString());
                }
            }
        }).start();
        return ErrorCode.SUCCESS.getKey();
    }

    /**
     * Takes the server's map of IP to correlation id, plus a duration in seconds from 1 to 3600. A
     * null or empty map, or a duration outside that range, returns null without changes. Each IP
     * gets the configured qosType, the file is rewritten once after the loop, and the IPs stored
     * are returned.
     */
    public synchronized ArrayList<String> addQosInfo(HashMap<String, String> idIpMaps, int duration) {
        if ((idIpMaps == null) || (idIpMaps.size() < 1) || (duration < 1) || (duration > 3600)) {
            LogUtil.e("TGPATask", "check param failed");
            return null;
        }
        ArrayList<String> result = new ArrayList<>();
        for (String ip : idIpMaps.keySet()) {
            // The local end is set 30 s before the granted end. For example, with now at 1000 and
            // duration 600, endTimeStamp is 1570.
            long endTimeStamp = (System.currentTimeMillis() / 1000L) + duration - 30L;
            JSONObject jsonObject = new JSONObject();
            try {

                jsonObject.put("correlationId", idIpMaps.get(ip));
                jsonObject.put("qosType", TransceiverManager.getInstance().getControlConfig().getQosConfig().getQosType());
                jsonObject.put("endTimeStamp", endTimeStamp);
                // Overwrites any earlier record for the same IP without cancelling that session on
                // the server.
                ipQoSInfoMap.put(ip, jsonObject);
                result.add(ip);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        rsyncQosRecord();
        return result;
    }

    /**
     * Only a known IP is handled. The server is queried first, and stopQos is sent only when the
     * query reports "success".
     */
    public synchronized void clearQosByIp(String ip) {
        if (ipQoSInfoMap.containsKey(ip)) {
            try {
                if (queryQosByCorrelationId(ipQoSInfoMap.get(ip).getString("correlationId"), ipQoSInfoMap.get(ip).getString("qosType"))) {
                    cancelQosByCorrelationId(ipQoSInfoMap.get(ip).getString("correlationId"), ipQoSInfoMap.get(ip).getString("qosType"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil.e("TGPATask", String.format("clear ip history error:%s", e.toString()));
            }
            // The record is removed and the file rewritten whatever the query or cancel returned,
            // and also after a JSON error.
            ipQoSInfoMap.remove(ip);
            rsyncQosRecord();
        }
    }

    /**
     * Checks run in order: ip, cloud switch, presence of a QoS config, then a non-empty qosType.
     * Each failure returns its error code right away, starts no thread and sends no callback. The
     * network work then runs on a new thread, and SUCCESS is returned before it finishes.
     */
    public int startQosApp(final LocalTaskParam localTaskParam) {
        if (localTaskParam.param.get("ip") == null || localTaskParam.param.get("ip").length() < 4) {
            LogUtil.e("TGPATask", "startQosApp invalid host");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }

        final String ip = localTaskParam.param.get("ip");
        final String qosDuration;
        // The duration is optional and stays an empty string when absent. It is passed into the
        // request without any check.
        if (localTaskParam.param.containsKey("duration")) {
            qosDuration = localTaskParam.param.get("duration");
        } else {
            qosDuration = "";
        }

        if (!TransceiverManager.getInstance().getControlConfig().getQosAvailable()) {
            LogUtil.i("TGPATask", "startQosApp qosService功能无法开启，qos云控未开启");
            return ErrorCode.ERROR_CONFIG_FUNC_CLOSE.getKey();
        }

        if (TransceiverManager.getInstance().getControlConfig().getQosConfig() == null) {
            LogUtil.i("TGPATask", "startQosApp qosService功能无法开启，qos配置获取失败");
            return ErrorCode.ERROR_CONFIG_PARAM_INVALID.getKey();
        }

        // Only an empty type is rejected here. Which non-empty types are accepted is decided
        // later, in the thread's switch.
        if (TransceiverManager.getInstance().getControlConfig().getQosConfig().getQosType().equals("")) {
            LogUtil.i("TGPATask", "startQosApp qosService功能无法开启，qosType为空");
            return ErrorCode.ERROR_CONFIG_PARAM_INVALID.getKey();
        }

        // Every exit from this thread goes through the finally below, including the early returns.
        // That is where the result is sent and the qosInfo event reported.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // msg and key carry the outcome into finally. key starts as success and each
                // failure path overwrites it.
                String msg = "";
                String key = ErrorCode.SUCCESS.getKeyStr();
                ArrayList<String> netData = new ArrayList<>();
                HashMap<String, String> eventMap = new HashMap<>();
                // This is the "data" payload. Defaults are filled in first, so early exits still
                // send a full object with the current device state.
                JSONObject jsonObject = new JSONObject();
                try {
                    try {
                        jsonObject.put("qosState", QosService.getInstance().isQosByDevice());
                        jsonObject.put("qosStartUnixTimestamp", 0);
                        jsonObject.put("qosDuration", "");
                        jsonObject.put("qosTag", "");
                        jsonObject.put("qosUuid", "");

                        // Only 4G or 5G access continues. A null netaccesstype makes equals throw,
                        // and the outer catch turns that into ERROR_PARAM_TASK_INVALID.
                        TransceiverManager.getInstance().refreshNetworkInfo();
                        if (!(TransceiverManager.getInstance().netaccesstype.equals("4G")
                                || TransceiverManager.getInstance().netaccesstype.equals("5G"))) {
                            msg = "startQosApp qosService功能无法开启，当前没有使用4G或者5G网络";
                            key = ErrorCode.ERROR_NETENV_UNSUPPORT.getKeyStr();
                            eventMap.put("eventcode", key);
                            LogUtil.i("TGPATask", msg);
                            return;
                        }

                        String qosType = TransceiverManager.getInstance().getControlConfig().getQosConfig().getQosType();
                        // qCloud refreshes the token but goes on even if the refresh fails. cmcc4G
                        // needs no token. ctcc4G stops with ERROR_NETENV_UNSUPPORT when the token
                        // cannot be fetched. Any other type stops with the same code.
                        switch (qosType) {
                            case "qCloud":
                                QosService.getInstance().refreshSecurityToken();
                                break;
                            case "cmcc4G":
                                LogUtil.i("TGPATask", new StringBuilder().append("startQosApp qosService功能开启，qosType:[")
                                        .append(qosType).append("]").toString());
                                break;
                            case "ctcc4G":
                                if (!QosService.getInstance().refreshSecurityToken()) {
                                    msg = "startQosApp qosService功能无法开启，当前没有使用电信4G网络，获取token失败";
                                    key = ErrorCode.ERROR_NETENV_UNSUPPORT.getKeyStr();
                                    eventMap.put("eventcode", key);
                                    LogUtil.i("TGPATask", msg);
                                    return;
                                }
                                LogUtil.i("TGPATask", new StringBuilder().append("qosService功能开启，qosType:[").append(qosType).append("], 当前正在使用电信4G网络").toString());
                                break;
                            default:
                                msg = "startQosApp qosService功能无法开启，qosType:[" + qosType + "] is incorrect";
                                key = ErrorCode.ERROR_NETENV_UNSUPPORT.getKeyStr();
                                eventMap.put("eventcode", key);
                                LogUtil.i("TGPATask", msg);
                                return;
                        }

                        // Inline version of clearQosByIp, run under the instance lock: an old
                        // session for the requested IP is cancelled only if the server still
                        // reports it, then dropped locally. Records the server stored under other
                        // IPs are not touched here.
                        synchronized (QosService.this) {
                            if (ipQoSInfoMap.containsKey(ip)) {
                                try {
                                    if (QosService.this.queryQosByCorrelationId(ipQoSInfoMap
                                            .get(ip).getString("correlationId"), ipQoSInfoMap.get(ip).getString("qosType"))) {
                                        QosService.this.cancelQosByCorrelationId(ipQoSInfoMap
                                                .get(ip).getString("correlationId"), ipQoSInfoMap.get(ip).getString("qosType"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    LogUtil.e("TGPATask", String.format("startQosApp clear ip history error:%s", e.toString()));
                                }
                                ipQoSInfoMap.remove(ip);
                                QosService.this.rsyncQosRecord();
                            }
                        }

                        // startPingFreq is a probe count: detectDuration divided by detectFreq in
                        // integer math. For example, 10000/1000 gives 10 probes, while 500/1000
                        // gives 0 and skips the probe. When probing fails, netData stays empty and
                        // the start request is still sent.
                        int startPingFreq = 0;
                        // Both values must be positive, which also keeps the divisor from being
                        // zero.
                        if (TransceiverManager.getInstance().getControlConfig().getQosConfig().isDetect()) {
                            if ((TransceiverManager.getInstance().getControlConfig().getQosConfig().getDetectFreq() > 0)
                                    && (TransceiverManager.getInstance().getControlConfig().getQosConfig().getDetectDuration() > 0)) {
                                try {
                                    startPingFreq = TransceiverManager.getInstance().getControlConfig().getQosConfig().getDetectDuration()
                                            / TransceiverManager.getInstance().getControlConfig().getQosConfig().getDetectFreq();

                                    if (startPingFreq > 0) {
                                        netData.add(NativeManager.getInstance().ping(ip, "123456789012345678".getBytes(),
                                                startPingFreq,
                                                TransceiverManager.getInstance().getControlConfig().getQosConfig().getDetectFreq(),
                                                TransceiverManager.getInstance().getControlConfig().getQosConfig().getDetectTimeout()));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    LogUtil.e("TGPATask", String.format("startQosApp prepare netData error:%s", e.toString()));
                                }
                            }
                        }

                        // The request always carries exactly one IP and one duration, and at most
                        // one ping result.
                        ArrayList<String> listKey = new ArrayList<>();
                        listKey.add(ip);
                        // An empty default is set first, so the event always has this key even
                        // when the access type is null.
                        eventMap.put("netaccesstype", "");
                        if (TransceiverManager.getInstance().netaccesstype != null) {
                            eventMap.put("netaccesstype", TransceiverManager.getInstance().netaccesstype);
                        }

                        eventMap.put("ip", listKey.toString());
                        eventMap.put("netData", netData.toString());
                        // dbm and cid are always sent empty.
                        eventMap.put("dbm", "");
                        eventMap.put("cid", "");

                        ArrayList<String> durations = new ArrayList<>();
                        durations.add(qosDuration);

                        QosStrategyReq strategyReq = new QosStrategyReq(listKey, netData, durations);
                        HttpUtil httpUtil = new HttpUtil();
                        httpUtil.setmConnectTimeout(10 * 1000);
                        httpUtil.setmReadTimeout(10 * 1000);

                        // Posted to enq/startQos on the base host with 10 s timeouts. A null reply
                        // leads to ERROR_HTTP_RESP_NULL, with data left at its defaults.
                        String response = httpUtil.post(
                                String.format("https://%s/%s", TransceiverManager.getInstance().getBaseConfig().getHost(), "enq/startQos"),
                                strategyReq.generatePostParam());

                        if (response != null) {
                            msg = "";
                            LogUtil.i("TGPATask", new StringBuilder().append("startQosApp enq qos server response is ").append(response).toString());

                            ArrayList<String> monitorList = new ArrayList<>();
                            HashMap<String, String> monitorMap = new HashMap<>();

                            JSONObject rootObject = null;
                            try {
                                // If the body is not JSON, the JSONException is caught below and
                                // the result becomes ERROR_HTTP_RESP_INVALID.
                                rootObject = new JSONObject(response);
                                String correlationId = "";
                                String qosTag = "";
                                int qosDuration = 0;
                                int monitorDuration = 0;
                                int monitorFreq = 0;
                                boolean isOpenPingMonitor = false;
                                // When code is not 0 or data is missing, the server's refusal is
                                // answered with 208 for a non-zero code, otherwise 207.
                                if (rootObject.has("code") && 0 == rootObject.getInt("code") && rootObject.has("data")) {
                                    // Every data field read here is required. If uuid, tag, either
                                    // duration, monitorFreq, isOpenPingMonitor, referIp or
                                    // qosIpInstanceIdMap is missing, the same JSONException path
                                    // gives ERROR_HTTP_RESP_INVALID.
                                    correlationId = rootObject.getJSONObject("data").getString("uuid");
                                    qosTag = rootObject.getJSONObject("data").getString("tag");
                                    monitorDuration = rootObject.getJSONObject("data").getInt("monitorDuration");
                                    qosDuration = rootObject.getJSONObject("data").getInt("qosDuration");
                                    monitorFreq = rootObject.getJSONObject("data").getInt("monitorFreq");
                                    isOpenPingMonitor = rootObject.getJSONObject("data").getBoolean("isOpenPingMonitor");
                                    // Out-of-range values from the server fall back to defaults
                                    qosDuration = (qosDuration > 3600) ? 3600 : qosDuration;
                                    // For example, a qosDuration of 5000 is capped to 3600 above,
                                    // and 0 or a negative value is raised to 3600 here. The result
                                    // is always between 1 and 3600.
                                    qosDuration = (qosDuration < 1) ? 3600 : qosDuration;
                                    monitorDuration = (monitorDuration > 3600) ? 3600 : monitorDuration;
                                    // The same rule applies to monitorDuration: 4000 becomes 3600,
                                    // 0 becomes 3600, and 120 stays 120.
                                    monitorDuration = (monitorDuration < 1) ? 3600 : monitorDuration;
                                    // A monitorFreq above 2000 or below 5 is reset to 1000. For
                                    // example, 2500 becomes 1000, 3 becomes 1000, and 200 is kept.
                                    monitorFreq = (monitorFreq > 2000) ? 1000 : monitorFreq;
                                    monitorFreq = (monitorFreq < 5) ? 1000 : monitorFreq;

                                    // Entries that are not IPv4 addresses are dropped. The list is
                                    // used only in the report.
                                    JSONArray array = rootObject.getJSONObject("data").getJSONArray("referIp");
                                    for (int index = 0; index < array.length(); ++index) {
                                        String monitor = array.getString(index);
                                        if (NetUtil.isIPv4(monitor)) {
                                            monitorList.add(monitor);
                                        }
                                    }

                                    // Each key is an IP the server granted, and each value its
                                    // instance id. Entries whose value cannot be read are skipped.
                                    // This map becomes the input to addQosInfo, so the stored
                                    // records may be for IPs other than the requested one.
                                    JSONObject correlationIdIpMap = rootObject.getJSONObject("data").getJSONObject("qosIpInstanceIdMap");
                                    Iterator<String> iterator = correlationIdIpMap.keys();
                                    while (iterator.hasNext()) {
                                        String instanceIp = iterator.next();
                                        try {
                                            monitorMap.put(instanceIp, correlationIdIpMap.getString(instanceIp));
                                        } catch (JSONException e) {
                                            LogUtil.e("TGPATask", String.format("startQosApp parse qosIpInstanceMap failed:%s", e.toString()));
                                        }
                                    }
                                } else {
                                    msg = String.format("startQosApp qos server refused:%s", response);
                                    key = (rootObject.has("code") && 0 != rootObject.getInt("code"))
                                            ? ErrorCode.ERROR_HTTP_RESP_ERROR.getKeyStr() : ErrorCode.ERROR_HTTP_RESP_INVALID.getKeyStr();
                                    eventMap.put("eventcode", key);
                                    LogUtil.i("TGPATask", msg);
                                    return;
                                }

                                eventMap.put("qosUuid", correlationId);
                                // The uuid is stored under the requested IP even when the server
                                // granted different IPs.
                                QosService.getInstance().setQosEventId(ip, correlationId);
                                QosService.getInstance().setQosEventTag(qosTag);
                                eventMap.put("qosIp", monitorMap.keySet().toString());
                                eventMap.put("qosDuration", String.valueOf(qosDuration));
                                eventMap.put("qosReferIp", monitorList.toString());
                                eventMap.put("qosTag", qosTag);

                                try {
                                    jsonObject.put("qosTag", qosTag);
                                    jsonObject.put("qosUuid", correlationId);
                                    int len = monitorMap.size();
                                    // After clamping, qosDuration is always 1 to 3600, so the
                                    // range check in addQosInfo passes. Only an empty server map
                                    // skips recording, and then qosState stays as it was read at
                                    // the start.
                                    if ((len > 0) && (qosDuration > 0)) {
                                        ArrayList<String> qosList = QosService.getInstance().addQosInfo(monitorMap, qosDuration);
                                        if (qosList != null) {
                                            eventMap.put("qosRes", qosList.toString());
                                        }
                                        if ((qosList != null) && (qosList.size() >= 1)) {
                                            // qosState is recomputed after the new records are
                                            // added. The start timestamp is in epoch seconds,
                                            // matching endTimeStamp.
                                            jsonObject.put("qosState", QosService.getInstance().isQosByDevice());
                                            jsonObject.put("qosStartUnixTimestamp", (System.currentTimeMillis() / 1000L));
                                            jsonObject.put("qosDuration", qosDuration);
                                            // Reached when the server granted exactly the
                                            // requested IP, compared without regard to case. It
                                            // only logs.
                                            if ((qosList.size() == 1)
                                                    && (qosList.get(0).compareToIgnoreCase(ip) == 0)) {
                                                LogUtil.i("TGPATask", "startQosApp qosed ip has been monitored");
                                            }
                                        } else {
                                            LogUtil.i("TGPATask", "startQosApp none ip has been qos");
                                        }
                                    }

                                    if (isOpenPingMonitor) {
                                        final int finalMonitorDuration = monitorDuration;
                                        final int finalMonitorFreq = monitorFreq;

                                        // Runs on its own thread, outside the instance lock, so
                                        // the success result may be sent before the monitor
                                        // starts. It stops any monitor already held for the
                                        // requested IP and starts a new one with the clamped
                                        // duration and frequency.
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    if (QosService.this.ipPingMonitorInfoMap.containsKey(ip) && QosService.this.ipPingMonitorInfoMap.get(ip) != null) {
                                                        QosService.this.ipPingMonitorInfoMap.get(ip).stopMonitor();
                                                        LogUtil.i("TGPATask", "startQosApp ip:" + ip + ",stop old pingMonitor");
                                                    }
                                                    PingMonitor pingMonitor = new PingMonitor();
                                                    pingMonitor.startMonitor(ip, finalMonitorDuration, finalMonitorFreq, "", null);
                                                    QosService.this.ipPingMonitorInfoMap.put(ip, pingMonitor);
                                                    LogUtil.i("TGPATask", "startQosApp ip:" + ip + ",create new pingMonitor");
                                                } catch (Exception e) {
                                                    LogUtil.e("TGPATask", "startQosApp ip:" + ip + ",start local pingMonitor error: " + e.toString());
                                                }
                                            }
                                        }).start();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    LogUtil.i("TGPATask", new StringBuilder().append("startQosApp ").append(e.toString()).toString());
                                }

                                // Reached after any accepted server response, even if the
                                // recording section above threw.
                                key = ErrorCode.SUCCESS.getKeyStr();
                                eventMap.put("eventcode", key);
                                msg = "startQosApp ok";
                                LogUtil.i("TGPATask", msg);
                                return;
                            } catch (JSONException e) {
                                e.printStackTrace();
                                msg = String.format("startQosApp parse qos server response failed:%s", e.toString());
                                key = ErrorCode.ERROR_HTTP_RESP_INVALID.getKeyStr();
                                eventMap.put("eventcode", key);
                                LogUtil.i("TGPATask", msg);
                                return;
                            }
                        } else {
                            msg = "startQosApp enq qos server response is null";
                            key = ErrorCode.ERROR_HTTP_RESP_NULL.getKeyStr();
                            eventMap.put("eventcode", key);
                            LogUtil.e("TGPATask", msg);
                        }
                    } catch (Exception e) {
                        // Catches any other failure in the start flow. The key becomes
                        // ERROR_PARAM_TASK_INVALID, while eventcode gets the message text instead
                        // of the key.
                        key = ErrorCode.ERROR_PARAM_TASK_INVALID.getKeyStr();
                        msg = String.format("startQosApp start qos error:%s", e.toString());
                        eventMap.put("eventcode", msg);
                        LogUtil.i("TGPATask", msg);
                        return;
                    }
                } finally {
                    // Builds the localTaskApi message from the final key, msg and data, whichever
                    // path set them. It is sent only when a callback is set.
                    try {
                        JSONObject jsonObject1 = new JSONObject();
                        JSONObject jsonObject2 = new JSONObject();
                        jsonObject2.put("code", key);
                        jsonObject2.put("msg", msg);
                        jsonObject2.put("param", LocalTaskParam.generateJsonStr(localTaskParam));
                        jsonObject2.put("data", jsonObject);
                        jsonObject2.put("cmd", localTaskParam.cmd);

                        jsonObject1.put("localTaskApi", jsonObject2);
                        if (TransceiverManager.getInstance().signalPipeCallback != null) {
                            LogUtil.i("TGPATask", "startQosApp enter TransceiverManager.getInstance().signalPipeCallback is not null");
                            TransceiverManager.getInstance().signalPipeCallback.notifySystemInfo(jsonObject1.toString());
                        } else {
                            LogUtil.i("TGPATask", "startQosApp check TransceiverManager.getInstance().signalPipeCallback is null");
                        }
                        // The qosInfo event is reported after the notify. A JSONException while
                        // building the message skips both the notify and the report.
                        ReportBase.report("qosInfo", eventMap);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogUtil.i("TGPATask", String.format("startQosApp Exceptin:%s", e.toString()));
                    }
                }
            }
        }).start();
        // Sent before the thread finishes, so it means only that the task was accepted. The real
        // outcome arrives later through the callback.
        return ErrorCode.SUCCESS.getKey();
    }
}
