/*
 * Runs one network probe task. checkParamValid validates and normalizes the request map into
 * fields. executeTask then checks the function switch and the host whitelist, resolves the host
 * through local DNS, and picks an IPv4 or IPv6 address according to the v4v6 mode. It sends UDP or
 * TCP packets to that address and folds the per-packet replies into send and receive counts,
 * totals and averages in the result map. When the mode is all and both families resolve, a copy of
 * the task restricted to v6 is queued through TransceiverManager.
 */
package com.belmeno.tgpatask.transceivertool.command.detectnet;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.transceivertool.command.TNetCommandTask;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.constant.TaskStatus;
import com.belmeno.tgpatask.transceivertool.model.NetworkData;
import com.belmeno.tgpatask.transceivertool.util.CosSigUtil;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;
import com.belmeno.tgpatask.transceivertool.util.NetUtil;
import com.belmeno.tgpatask.transceivertool.util.SensitiveInfoMaganer;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Boce定义
 *
 */
public class BoceTask extends TNetCommandTask {

    /**
     * Set by executeTask in all mode to whether a v6 copy of this task was queued.
     */
    private boolean hasDevided = false;

    /**
     * Probe settings are filled only by checkParamValid and read by executeTask and the probe
     * methods, so checkParamValid must run first or the host and method stay empty.
     */
    private String methodParam = "";
    private String hostParam = "";
    private String contentParam = "";
    private String v4v6Param = "";
    private String sensitiveInfoParam = "";
    private int portParam = 0;
    private int countParam = 0;
    private int timeoutParam = 0;
    private int intervalParam = 0;
    /**
     * First IPv4 and first IPv6 address resolved by checkIpByLocalDns; null means no address of
     * that family was found.
     */
    private String ipv4Param = null;
    private String ipv6Param = null;

    public BoceTask(String name, long taskid, String type, HashMap<String, String> data, String scene) {
        this.name = name;
        this.taskScene = scene;
        this.taskID = taskid;
        this.type = type;
        // Copied into a new map so the normalizing writes made by checkParamValid do not change
        // the caller's map.
        this.data = new HashMap<>();
        this.data.putAll(data);
        //初始化结果
        this.result = new HashMap<>();
        // Every report key is pre-set to an empty string so a task that returns early still
        // reports the full key set; later steps overwrite the values.
        result.put("taskScene", scene);
        result.put("taskid", String.valueOf(taskid));
        // A fresh event id is made per instance, so a queued v6 copy gets its own id while keeping
        // the same taskid.
        result.put("event_id", CosSigUtil.getUUID());
        result.put("event_type", name);
        result.put("client_type", "");
        result.put("client_iptype", "");
        result.put("client_addr", "");
        result.put("server_addr", "");
        result.put("local_dns", "");
        result.put("domain", "");
        result.put("protocol", "");
        result.put("port", "");
        result.put("network_type", "");
        result.put("send_pkg", "");
        result.put("rece_pkg", "");
        result.put("send_pkg_total_time", "");
        result.put("rece_pkg_total_time", "");
        result.put("send_pkg_avg_time", "");
        result.put("rece_pkg_avg_time", "");
        result.put("dns_resolve_time", "");
        result.put("connect_time", "");
        result.put("event_code", "");
        result.put("event_total_time", "");
    }

    @Override
    public void executeTask() {
        // This start time is shared by dns_resolve_time and event_total_time, so both count from
        // task start, including the config checks before DNS.
        long fixedStartTime = System.currentTimeMillis();
        LogUtil.i("TGPATask_Task", String.format(Locale.ENGLISH, "TaskId=%d Begin: msg=%s,startTimeStamp=%d",
                taskID, data.toString(), fixedStartTime));
        try {
            result.put("domain", data.get("host"));
            result.put("protocol", data.get("method"));
            result.put("port", data.get("port"));
            result.put("network_type", TransceiverManager.getInstance().netaccesstype);
            result.put("client_type", TransceiverManager.getInstance().netprottype);

            // sensitiveInfoParam is comma-separated; checkParamValid sets it to an empty string
            // when absent, so split never sees null.
            HashMap<String,String> sensitiveInfoData = SensitiveInfoMaganer.getGdprInfo(sensitiveInfoParam.split(","));
            result.putAll(sensitiveInfoData);

            // The task type must be switched on in the control config; otherwise the task stops
            // with ERROR_CONFIG_FUNC_CLOSE, and the finally block still records the code and time.
            if (!TransceiverManager.getInstance().getControlConfig().getReleaseTaskFuncList().contains(type)) {
                LogUtil.e("TGPATask_Task", String.format("forbidden task type %s", name));
                errorCode = ErrorCode.ERROR_CONFIG_FUNC_CLOSE.getKey();
                return;
            }

            //如果白名单以外，直接失败返回
            if (!TransceiverManager.getInstance().getBaseConfig().checkDetectValidByWhiteList(hostParam)) {
                LogUtil.e("TGPATask_Task", String.format("Taskid=%d Failed: checkDetectValidByWhiteList false", taskID));
                this.status = TaskStatus.FAILED.getKey();
                errorCode = ErrorCode.ERROR_IP_NOT_IN_WHITELIST.getKey();
                return;
            }

            //通过本地dns检测
            checkIpByLocalDns();

            //从任务开始解析域名到解析成功所花费的时间
            long fixedFinishTime = System.currentTimeMillis();
            // Measured up to the end of DNS resolution, e.g. a start of 1000 and a finish of 1042
            // give 42; the switch and whitelist checks before DNS are included.
            result.put("dns_resolve_time", String.valueOf(fixedFinishTime - fixedStartTime));

            //探测
            if (v4v6Param.compareToIgnoreCase("all") == 0) {
                // In "all" mode the v4 address is probed here, or the v6 one when only v6
                // resolved; when both families resolved, the v6 probe runs as a separate task
                // queued by shouldDevideV6Task.
                hasDevided = shouldDevideV6Task();
                if (ipv4Param != null) {
                    errorCode = reallyExecuteTask(ipv4Param, false).getKey();
                } else if (ipv6Param != null) {
                    errorCode = reallyExecuteTask(ipv6Param, true).getKey();
                }
            } else if (v4v6Param.compareToIgnoreCase("v6") == 0) {
                // The queued copy also runs this branch, since shouldDevideV6Task sets its v4v6 to
                // v6.
                if (ipv6Param != null) {
                    errorCode = reallyExecuteTask(ipv6Param, true).getKey();
                }
            } else if (v4v6Param.compareToIgnoreCase("v4") == 0) {
                if (ipv4Param != null) {
                    errorCode = reallyExecuteTask(ipv4Param, false).getKey();
                }
            } else {
                // Any v4v6 value other than all, v6 or v4 (case-insensitive) probes nothing.
                errorCode = ErrorCode.ERROR_CONFIG_PARAM_INVALID.getKey();
            }

            // Reached whether or not a probe ran; the probe's outcome is carried in errorCode, and
            // in this block only an exception marks the task FAILED.
            status = TaskStatus.DONE.getKey();
        } catch (Exception e) {
            status = TaskStatus.FAILED.getKey();
            errorCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
            LogUtil.e("TGPATask_Task", String.format(Locale.ENGLISH, "TaskId=%d Fail:%s", taskID, e.toString()));
        } finally {
            LogUtil.i("TGPATask_Task", String.format(Locale.ENGLISH, "TaskId=%d End!", taskID));
            // Runs on every exit, including the early returns, so event_code and event_total_time
            // are always filled.
            result.put("event_code", String.valueOf(errorCode));
            long fixedFinishTime = System.currentTimeMillis();
            result.put("event_total_time", String.valueOf(fixedFinishTime - fixedStartTime));
        }
    }

    @Override
    public boolean checkParamValid() {
        if (data == null) {
            return false;
        }

        // A missing type key rejects the request, though the value itself is not read here.
        if(!data.containsKey("type")) {
            return false;
        }

        //判断method
        if (data.containsKey("method") &&
                data.get("method") != null &&
                data.get("method").length() == 3) {
            // Only a 3-character method passes; reallyExecuteTask acts on UDP or TCP in any case
            // and returns ERROR_PARAM_TASK_INVALID for any other value.
            methodParam = data.get("method");
        } else {
            return false;
        }

        //判断host
        if (data.containsKey("host") &&
                data.get("host") != null &&
                data.get("host").length() >= 1) {
            hostParam = data.get("host");
        } else {
            return false;
        }

        //判断端口是否符合规范
        try {
            // A missing port gives parseInt null, which throws and rejects the request, as does
            // any value outside 1 to 65535.
            int value = Integer.parseInt(data.get("port"));
            if (value > 65535 || value < 1) {
                return false;
            } else {
                portParam = value;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        //纠正参数
        StringBuilder fixedParamString = new StringBuilder();

        //判断count
        try {
            // A count outside 1 to 100, missing or non-numeric falls back to 3 and is recorded in
            // fixedParam, e.g. "0" and "abc" both become 3.
            int value = Integer.parseInt(data.get("count"));
            if (value > 100 || value < 1) {
                data.put("count", String.valueOf(3));
                fixedParamString.append("count:").append(3);
                countParam = 3;
            } else {
                countParam = value;
            }
        } catch (Exception e) {
            data.put("count", String.valueOf(3));
            fixedParamString.append("count:").append(3);
            countParam = 3;
        }

        //判断timeout
        int timeout = 1500;
        // Timeout defaults to 1500; below 10 is raised to 10 and above 30000 resets to 1500, e.g.
        // 5 becomes 10 and 40000 becomes 1500. A non-numeric value leaves 1500 because the
        // assignment never completes, and the value is always appended to fixedParam, changed or
        // not.
        try {
            if (data.containsKey("timeout")) {
                timeout = Integer.parseInt(data.get("timeout"));
                if (timeout < 10) {
                    timeout = 10;
                } else if (timeout > 30000) {
                    timeout = 1500;
                }
            }
        } catch (Exception e) {
            LogUtil.e("TGPATask_Task", "parse timeout param exception!");
        } finally {
            timeoutParam = timeout;
            data.put("timeout", String.valueOf(timeout));
            fixedParamString.append("timeout:").append(timeout);
        }

        //判断interval
        int interval = 10;
        // An interval outside 10 to 30000 resets to 10, e.g. 5 and 40000 both become 10; like
        // timeout, it is always written back and appended.
        try {
            if (data.containsKey("interval")) {
                interval = Integer.parseInt(data.get("interval"));
                if (interval < 10 || interval > 30000) {
                    interval = 10;
                }
            }
        } catch (Exception e) {
            LogUtil.e("TGPATask_Task", "parse interval param exception!");
        } finally {
            intervalParam = interval;
            data.put("interval", String.valueOf(interval));
            fixedParamString.append("interval:").append(interval);
        }

        String param = null;
        if (data.containsKey("content")) {
            param = data.get("content");
        }
        // Content must be 1 to 128 characters; otherwise the literal boce is both sent and written
        // back.
        if (param == null || param.length() > 128 || param.length() < 1) {
            data.put("content", "boce");
            fixedParamString.append("content:").append("boce");
            param = "boce";
        }
        // A leading seven-character *#9527# marker is cut off before sending when something
        // follows it; content made of only the marker is sent as is.
        if (param.startsWith("*#9527#") && param.length() > 7) {
            contentParam = param.substring(7);
        } else {
            contentParam = param;
        }

        //判断v4v6 设置解析帅选ip类型
        v4v6Param = data.get("v4v6");
        // A missing or null v4v6 means all; other values are kept as given and are checked only in
        // executeTask.
        if (!data.containsKey("v4v6") || data.get("v4v6") == null) {
            data.put("v4v6", "all");
            v4v6Param = "all";
        }

        //判断敏感参数
        sensitiveInfoParam = data.get("sensitiveInfo");
        if (!data.containsKey("sensitiveInfo") || data.get("sensitiveInfo") == null) {
            data.put("sensitiveInfo", "");
            sensitiveInfoParam = "";
        }

        // fixedParam joins the corrected key:value pairs with no separator, e.g.
        // timeout:1500interval:10 when count was valid.
        result.put("fixedParam", fixedParamString.toString());
        return true;
    }

    /**
     * 检测ip，解析ipv4和ipv6
     *
     * @throws Exception
     */
    public void checkIpByLocalDns() throws Exception {
        ArrayList<String> ips = NetUtil.getIPByLocalDns(hostParam);
        String tmpIpv4Param = null;
        String tmpIpv6Param = null;
        for (int i = 0; i < ips.size(); i++) {
            if (InetAddress.getByName(ips.get(i)) instanceof Inet6Address) {
                if (tmpIpv6Param == null) {
                    tmpIpv6Param = ips.get(i);
                }
            } else if (InetAddress.getByName(ips.get(i)) instanceof Inet4Address) {
                if (tmpIpv4Param == null) {
                    tmpIpv4Param = ips.get(i);
                }
            }
        }

        // A field is written only when its family was found, so a missing family keeps the
        // previous value, which is null on a fresh task.
        if (tmpIpv4Param != null) {
            ipv4Param = tmpIpv4Param;
        } else {
            LogUtil.w("TGPATask_Task", "this device is not support ip v4!");
        }

        if (tmpIpv6Param != null) {
            ipv6Param = tmpIpv6Param;
        } else {
            LogUtil.w("TGPATask_Task", "this device is not support ip v6!");
        }
    }

    /**
     * 判断是否需要分割出一个v6类型的新任务
     */
    public boolean shouldDevideV6Task() {
        //需要新增 ipv6 任务
        if (ipv4Param != null && ipv6Param != null) {
            // The copy shares name, taskID and scene but always uses type boce and v4v6 v6, so
            // when it runs it resolves again and probes only the v6 address, never splitting
            // again.
            HashMap<String, String> data = new HashMap<>(this.data);
            data.put("v4v6", "v6");
            BoceTask task = new BoceTask(name, taskID, "boce", data, taskScene);
            TransceiverManager.getInstance().addTaskList(-1, task);
            LogUtil.i("TGPATask_Task", String.format(Locale.ENGLISH, "TaskId=%d Host %s has v6 ip," +
                            "so auto add a new task ipv4=%s,ipv6=%s,v4v6=%s",
                    taskID, hostParam, ipv4Param, ipv6Param, v4v6Param));
            return true;
        } else {
            return false;
        }
    }

    /**
     * 执行一个探测任务
     *
     * @param currentServerIp 当前探测任务的dstIp
     * @param bIpV6           是否是ipv6探测模式
     * @throws Exception
     */
    public ErrorCode reallyExecuteTask(String currentServerIp, boolean bIpV6) throws Exception {
        // Client address and DNS come from the shared TransceiverManager values of the matching
        // family, so the report describes the family actually probed.
        if (bIpV6) {
            result.put("client_addr", TransceiverManager.getInstance().localIp6);
            result.put("local_dns", TransceiverManager.getInstance().localDns6);
            result.put("client_iptype", "6");
        } else {
            result.put("client_addr", TransceiverManager.getInstance().localIp4);
            result.put("local_dns", TransceiverManager.getInstance().localDns4);
            result.put("client_iptype", "4");
        }
        result.put("server_addr", currentServerIp);
        // UDP is given timeout and interval as well; TCP receives only address, port, count and
        // content.
        if (methodParam.compareToIgnoreCase("UDP") == 0) {
            ArrayList<NetworkData> res = NetUtil.sendUDPClient(
                    currentServerIp,
                    portParam,
                    countParam,
                    contentParam,
                    timeoutParam,
                    intervalParam);
            return checkUDPResult(res);
        } else if (methodParam.compareToIgnoreCase("TCP") == 0) {
            ArrayList<String> res = NetUtil.sendTCPClient(
                    currentServerIp,
                    portParam,
                    countParam,
                    contentParam);
            return checkTCPResult(res);
        }

        return ErrorCode.ERROR_PARAM_TASK_INVALID;
    }

    /**
     * 检测UDP探测结果
     */
    public ErrorCode checkUDPResult(ArrayList<NetworkData> res) {
        // An empty list means nothing was sent and is reported as ERROR_NETSTACK_UNSUPPORT, with
        // the packet fields left empty.
        if (res.size() < 1) {
            return ErrorCode.ERROR_NETSTACK_UNSUPPORT;
        }

        int sendpkg = 0;
        int recepkg = 0;
        float sendpkgTime = 0;
        float recepkgTime = 0;
        // Each entry counts as sent, but only entries with mResult true add their times. For
        // example, three entries with one success of 10 and 25 give send_pkg 3, rece_pkg 1, a send
        // average of 10/3 and a receive average of 25.
        for (int i = 0; i < res.size(); i++) {
            sendpkg += 1;
            NetworkData onceData = res.get(i);
            if (onceData.mResult) {
                sendpkgTime += onceData.mSendTime;
                recepkgTime += onceData.mRecvTime;
                recepkg += 1;
            }
        }

        //计算结果
        result.put("send_pkg", String.valueOf(sendpkg));
        result.put("rece_pkg", String.valueOf(recepkg));
        result.put("send_pkg_total_time", String.valueOf(sendpkgTime));
        result.put("rece_pkg_total_time", String.valueOf(recepkgTime));
        if (sendpkg > 0) {
            result.put("send_pkg_avg_time", String.valueOf(sendpkgTime / sendpkg));
        } else {
            result.put("send_pkg_avg_time", "0");
        }
        if (recepkg > 0) {
            result.put("rece_pkg_avg_time", String.valueOf(recepkgTime / recepkg));
        } else {
            result.put("rece_pkg_avg_time", "0");
        }

        return ErrorCode.SUCCESS;
    }

    /**
     * 检测TCP探测结果
     */
    public ErrorCode checkTCPResult(ArrayList<String> res) throws Exception {
        // Element 0 is never parsed; a single-element list counts as success with the packet
        // fields left empty.
        if (res.size() < 1) {
            return ErrorCode.ERROR_NETSTACK_UNSUPPORT;
        }
        if (res.size() == 1) {
            return ErrorCode.SUCCESS;
        }

        int sendpkg = 0;
        int recepkg = 0;
        float sendpkgTime = 0;
        float recepkgTime = 0;
        // Each later element is send;rece, and -1 in the receive part marks a lost packet. For
        // example, 12;30 and 15;-1 give send_pkg 2, rece_pkg 1, a send total of 12.0, a send
        // average of 6.0 and a receive average of 30.0.
        for (int i = 1; i < res.size(); i++) {
            String send = res.get(i).split(";")[0];
            String rece = res.get(i).split(";")[1];
            //计算结果
            sendpkg += 1;
            if (rece.compareToIgnoreCase("-1") != 0) {
                sendpkgTime += Float.parseFloat(send);
                recepkgTime += Float.parseFloat(rece);
                recepkg += 1;
            }
        }

        result.put("send_pkg", String.valueOf(sendpkg));
        result.put("rece_pkg", String.valueOf(recepkg));
        result.put("send_pkg_total_time", String.valueOf(sendpkgTime));
        result.put("rece_pkg_total_time", String.valueOf(recepkgTime));
        if (sendpkg > 0) {
            result.put("send_pkg_avg_time", String.valueOf(sendpkgTime / sendpkg));
        } else {
            result.put("send_pkg_avg_time", "0");
        }
        if (recepkg > 0) {
            result.put("rece_pkg_avg_time", String.valueOf(recepkgTime / recepkg));
        } else {
            result.put("rece_pkg_avg_time", "0");
        }
        return ErrorCode.SUCCESS;
    }
}
