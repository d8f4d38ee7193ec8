/*
 * Runs a ping probe against the host in the task's parameter map and fills the inherited result
 * map with TTL, packet counts, loss rate and round-trip times. checkParamValid must run before
 * executeTask, because it copies host, count, duration, size, v4v6, sensitiveInfo and method into
 * the fields that executeTask reads. executeTask checks the task type and the whitelist, resolves
 * the host through local DNS, keeps the first IPv4 and first IPv6 address, and pings according to
 * the v4v6 mode. In "all" mode with both families present, it pings IPv4 itself and queues a copy
 * of itself with v4v6 set to "v6". doPingCmd either sums the semicolon-separated times from the
 * native ping, or runs the system ping/ping6 binary and parses its text with the two parse
 * helpers.
 */
package com.belmeno.tgpatask.transceivertool.command.detectnet;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.transceivertool.command.TNetCommandTask;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.constant.TaskStatus;
import com.belmeno.tgpatask.transceivertool.cpp.NativeManager;
import com.belmeno.tgpatask.transceivertool.util.CosSigUtil;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;
import com.belmeno.tgpatask.transceivertool.util.NetUtil;
import com.belmeno.tgpatask.transceivertool.util.SensitiveInfoMaganer;

import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Uses name, taskID, type, taskScene, data, result, status and errorCode from TNetCommandTask;
 * this class only fills them.
 */
public class PingTask extends TNetCommandTask {

    /**
     * When true, this instance no longer spawns a v6 copy in "all" mode. The copy it queues
     * carries v4v6 "v6", so that copy never reaches the split branch itself.
     */
    private boolean hasDevided = false; //开启v4v6后，如果拆分过一次，则不再进行拆分
    private String hostParam = "";
    private String v4v6Param = "";
    private String sensitiveInfoParam = ""; //原样存储
    private String methodParam = ""; //原样存储

    /**
     * Set only by checkParamValid: count stays in 1..200 (default 3), duration in 1..40 seconds
     * (default 20), size in 16..1500 bytes (default 16).
     */
    private int countParam = 0;
    private int durationParam = 0;
    private int sizeParam = 0;

    /**
     * The parameter map is copied, so the defaults that checkParamValid writes back never reach
     * the caller's map. Every report key is pre-filled with an empty string, so a task that
     * returns early still reports the full key set. Each instance gets a new event_id, so a v6
     * copy shares taskid but not event_id.
     */
    public PingTask(String taskName, long taskId, String type, HashMap<String, String> data, String taskScene){
        super();
        this.name = taskName;
        this.taskScene = taskScene;
        this.taskID = taskId;
        this.type = type;

        this.data = new HashMap<String, String>();
        this.data.putAll(data);

        result = new HashMap<String, String>();
        result.put("taskScene", taskScene);
        result.put("taskid", String.valueOf(taskId));
        result.put("event_id", CosSigUtil.getUUID());

        result.put("event_type", taskName);
        result.put("client_type", "");
        result.put("client_iptype", "");
        result.put("client_addr", "");
        result.put("server_addr", "");
        result.put("local_dns", "");

        result.put("domain", "");
        result.put("network_type", ""); //客户端网络类型（2/3/4G/WIFI/有线)
        result.put("ttl", "");
        result.put("send_pkg", "");
        result.put("rece_pkg", "");
        result.put("min_rtt", "");
        result.put("max_rtt", "");
        result.put("avg_rtt", "");
        result.put("pkg_loss_rate", "");
        result.put("dns_resolve_time", "");
        result.put("event_code","");
        result.put("event_total_time","");
    }

    @Override
    public void executeTask() {
        long stamp = System.currentTimeMillis();
        LogUtil.i("TGPATask_Task", String.format(Locale.ENGLISH, "TaskId=%d Begin: msg=%s,startTimeStamp=%d", this.taskID, this.data.toString(), stamp));

        try {
            //开始执行
            //要求传参必须host，其他可缺省
            result.put("domain", hostParam);
            result.put("send_size", String.valueOf(sizeParam));
            result.put("network_type", TransceiverManager.getInstance().netaccesstype);
            result.put("client_type", TransceiverManager.getInstance().netprottype);
            // Merges whatever keys getGdprInfo returns for the comma-separated sensitiveInfo list
            // into result.
            result.putAll(SensitiveInfoMaganer.getGdprInfo(sensitiveInfoParam.split(",")));

            // This early return and the whitelist one below still pass through finally, which
            // records event_code and the elapsed time.
            if (TransceiverManager.getInstance().getControlConfig().getReleaseTaskFuncList().contains(this.type) == false) {
                LogUtil.e("TGPATask_Task", String.format("forbidden task type %s", this.name));
                errorCode = ErrorCode.ERROR_CONFIG_FUNC_CLOSE.getKey();
                return;
            }

            //首先检测目标是否是合法的,是否在白名单,主要针对domain
            if (TransceiverManager.getInstance().getBaseConfig().checkDetectValidByWhiteList(hostParam) == false) {
                status = TaskStatus.FAILED.getKey();
                errorCode = ErrorCode.ERROR_IP_NOT_IN_WHITELIST.getKey();
                LogUtil.e("TGPATask_Task", String.format("Taskid=%d Failed: checkDetectValidByWhiteList false", this.taskID));
                return;
            }

            // dns_resolve_time covers only the local DNS lookup, in milliseconds.
            long dns_start_ts = System.currentTimeMillis();
            ArrayList<String> desIps = NetUtil.getIPByLocalDns(hostParam);
            result.put("dns_resolve_time", String.valueOf(System.currentTimeMillis() - dns_start_ts));

            String ipv4 = null;
            String ipv6 = null;
            //取解析结果中第一个v4地址和第一个v6地址
            for (int i = 0; i < desIps.size(); ++i) {
                // For each family only the first match is kept. For a list v4a, v6a, v4b, ipv4 is
                // v4a and ipv6 is v6a. An unparsable entry throws and sends control to the catch
                // below.
                InetAddress inet = InetAddress.getByName(desIps.get(i));
                if (inet instanceof Inet6Address) {
                    if (ipv6 == null) {
                        ipv6 = desIps.get(i);
                    }
                } else if (inet instanceof Inet4Address) {
                    if (ipv4 == null) {
                        ipv4 = desIps.get(i);
                    }
                }
            }

            LogUtil.i("TGPATask_Task", String.format(Locale.ENGLISH, "TaskId=%d Parse host: ipv4=%s,ipv6=%s,v4v6=%s", this.taskID, ipv4, ipv6, v4v6Param));

            //自动选择ip
            if (v4v6Param.compareToIgnoreCase("all") == 0) {
                if (ipv4 != null) {
                    result.put("client_addr", TransceiverManager.getInstance().localIp4);
                    result.put("server_addr", ipv4);
                    result.put("local_dns", TransceiverManager.getInstance().localDns4);
                    result.put("client_iptype", "4");
                    errorCode = doPingCmd(ipv4, durationParam, countParam, sizeParam, methodParam);
                }

                //检查是否有v6地址，如果有且没被拆分解析，则增加一个新的多ip任务，任务数加1
                if (ipv6 != null && !hasDevided) {
                    // With no IPv4 address there is nothing to split off, so this task pings IPv6
                    // itself, but only when netprottype contains "6".
                    if (ipv4 == null) {
                        result.put("client_addr", TransceiverManager.getInstance().localIp6);
                        result.put("server_addr", ipv6);
                        result.put("local_dns", TransceiverManager.getInstance().localDns6);
                        result.put("client_iptype", "6");
                        if (TransceiverManager.getInstance().netprottype.contains("6")) {
                            errorCode = doPingCmd(ipv6, durationParam, countParam, sizeParam, methodParam);
                        } else {
                            errorCode = ErrorCode.ERROR_NETSTACK_UNSUPPORT.getKey();
                        }
                    } else {
                        // Built from this.data, which already holds the defaults that
                        // checkParamValid wrote, so the copy keeps the same count, duration and
                        // size. Only v4v6 changes. This task's result keeps the IPv4 figures.
                        HashMap<String, String> newTaskMap = new HashMap<>(this.data);
                        newTaskMap.put("v4v6", "v6");

                        // The queued copy reuses the name, task id and scene, and its type is
                        // always "ping". The log line below prints this task's own v4v6 value, not
                        // "v6".
                        TransceiverManager.getInstance().addTaskList(-1, new PingTask(this.name, this.taskID, "ping", newTaskMap, this.taskScene));
                        hasDevided = true;
                        LogUtil.i("TGPATask_Task", String.format(Locale.ENGLISH, "TaskId=%d Host %s has v6 ip,so auto add a new task:ipv4=%s,ipv6=%s,v4v6=%s",
                                this.taskID, this.hostParam, ipv4, ipv6, this.data.get("v4v6")));
                    }
                }
            } else if (v4v6Param.compareToIgnoreCase("v6") == 0) {
                if (ipv6 != null) {
                    result.put("client_addr", TransceiverManager.getInstance().localIp6);
                    result.put("server_addr", ipv6);
                    result.put("local_dns", TransceiverManager.getInstance().localDns6);
                    result.put("client_iptype", "6");
                    if (TransceiverManager.getInstance().netprottype.contains("6")) {
                        errorCode = doPingCmd(ipv6, durationParam, countParam, sizeParam, methodParam);
                    } else {
                        errorCode = ErrorCode.ERROR_NETSTACK_UNSUPPORT.getKey();
                    }
                }
            } else if (v4v6Param.compareToIgnoreCase("v4") == 0) {
                if (ipv4 != null) {
                    result.put("client_addr", TransceiverManager.getInstance().localIp4);
                    result.put("server_addr", ipv4);
                    result.put("local_dns", TransceiverManager.getInstance().localDns4);
                    result.put("client_iptype", "4");
                    errorCode = doPingCmd(ipv4, durationParam, countParam, sizeParam, methodParam);
                }
            }

            // Reached also when the chosen family had no address and no ping ran, so DONE does not
            // mean a ping happened.
            status = TaskStatus.DONE.getKey();
        } catch (Exception e) {
            // Catches, for example, an address that InetAddress.getByName rejects, or a failure in
            // the config lookups.
            status = TaskStatus.FAILED.getKey();
            errorCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
            LogUtil.e("TGPATask_Task", String.format(Locale.ENGLISH, "TaskId=%d Fail:%s", this.taskID, e.toString()));
        } finally {
            LogUtil.i("TGPATask_Task", String.format(Locale.ENGLISH, "TaskId=%d End! ", this.taskID));
            //设置任务结束时间戳
            result.put("event_code", String.valueOf(errorCode));
            stamp = System.currentTimeMillis() - stamp;
            result.put("event_total_time", String.valueOf(stamp));
        }
    }

    /* 必须有type和host参数；其他参数不合法时使用默认值，并记录到fixedParam
     * @return: 参数是否合法
     */
    @Override
    public boolean checkParamValid() {
        // Returns false only for a null map, a missing type key, or a missing, null or empty host.
        // Any other bad value is replaced, so a malformed count, duration or size never fails the
        // check.
        if (data == null) return false;

        if (data.containsKey("type") == false) {
            return false;
        }

        if (data.containsKey("host") == false || data.get("host") == null || data.get("host").length() < 1) {
            return false;
        } else {
            hostParam = data.get("host");
        }

        StringBuilder fixParam = new StringBuilder();

        // A missing count makes parseInt(null) throw, and that falls back to 3 like an
        // out-of-range value does. For example "500" becomes 3, and "count:3" goes into fixParam.
        try {
            int tmpInt = Integer.parseInt(data.get("count"));
            if (tmpInt > 200 || tmpInt < 1) {
                data.put("count", String.valueOf(3));
                fixParam.append("count:3");
                countParam = 3;
            } else {
                countParam = tmpInt;
            }
        } catch (Exception e) {
            data.put("count", String.valueOf(3));
            fixParam.append("count:3");
            countParam = 3;
        }

        // Duration is the deadline handed to the system ping as -w. For example, 0 or 41 becomes
        // 20.
        try {
            int tmpInt = Integer.parseInt(data.get("duration"));
            if (tmpInt > 40 || tmpInt < 1) {
                data.put("duration", String.valueOf(20));
                fixParam.append("duration:20");
                durationParam = 20;
            } else {
                durationParam = tmpInt;
            }
        } catch (Exception e) {
            data.put("duration", String.valueOf(20));
            fixParam.append("duration:20");
            durationParam = 20;
        }

        // A size below 16, such as 8, or above 1500 becomes 16.
        try {
            int tmpInt = Integer.parseInt(data.get("size"));
            if (tmpInt > 1500 || tmpInt < 16) {
                data.put("size", String.valueOf(16));
                fixParam.append("size:16");
                sizeParam = 16;
            } else {
                sizeParam = tmpInt;
            }
        } catch (Exception e) {
            data.put("size", String.valueOf(16));
            fixParam.append("size:16");
            sizeParam = 16;
        }

        // The defaults are written back into data so that a v6 copy built from it inherits the
        // same values.
        if (data.containsKey("v4v6") == false || data.get("v4v6") == null) {
            data.put("v4v6", "all");
        }
        v4v6Param = data.get("v4v6");

        if (data.containsKey("sensitiveInfo") == false || data.get("sensitiveInfo") == null) {
            data.put("sensitiveInfo", "");
        }
        sensitiveInfoParam = data.get("sensitiveInfo");

        if (data.containsKey("method") == false || data.get("method") == null) {
            data.put("method", "system");
        }
        methodParam = data.get("method");

        // The fix entries are joined with no separator; for example a bad count and a bad size
        // give "count:3size:16".
        result.put("fixedParam", fixParam.toString());
        return true;
    }

    /**
     * Every key starts as an empty string, so a section missing from the output stays empty.
     * Parsing works on a lowercased copy. One exception, such as an unparsable TTL, skips all
     * later sections.
     */
    private HashMap<String, String> parseDetailFromPing(String pingCmdMsg) {
        HashMap<String, String> info = new HashMap<>();
        info.put("pkg_loss_rate", "");
        info.put("min_rtt", "");
        info.put("avg_rtt", "");
        info.put("max_rtt", "");
        info.put("send_pkg", "");
        info.put("rece_pkg", "");
        info.put("ttl", "");

        if (pingCmdMsg == null || pingCmdMsg.length() <= 0) {
            return info;
        } else {
            pingCmdMsg = pingCmdMsg.toLowerCase();
            try {
                if (pingCmdMsg.contains("ttl")) {
                    // Takes the text after the first "=" that follows the first "ttl", up to a
                    // space. For "icmp_seq=1 ttl=49 time=10.4 ms" this gives 49.
                    String ttlMsg = pingCmdMsg.substring(pingCmdMsg.indexOf("ttl"));
                    ttlMsg = ttlMsg.substring(ttlMsg.indexOf("=") + 1);
                    String parts[] = ttlMsg.split(" ");
                    int ttl = Integer.parseInt(parts[0]);
                    info.put("ttl", String.valueOf(ttl));
                }

                //parse:min/avg/max/mdev = 0.024/0.024/0.024/0.000 ms, ipg/ewma 0.025/0.024 ms
                //parse:min/avg/max/stddev = 18.525/18.525/18.525/0.000 ms
                if (pingCmdMsg.contains("rtt")) {
                    String rttMsg = pingCmdMsg.substring(pingCmdMsg.indexOf("rtt"));
                    // Skips the "= " pair, so the first three slash-separated numbers become min,
                    // avg and max. The fourth (mdev) is ignored. For "rtt min/avg/max/mdev =
                    // 0.024/0.030/0.041/0.005 ms" this gives 0.024, 0.03 and 0.041.
                    rttMsg = rttMsg.substring(rttMsg.indexOf("=") + 2);
                    String parts[] = rttMsg.split("/");
                    float min = Float.parseFloat(parts[0]);
                    float avg = Float.parseFloat(parts[1]);
                    float max = Float.parseFloat(parts[2]);

                    info.put("min_rtt", String.valueOf(min));
                    info.put("avg_rtt", String.valueOf(avg));
                    info.put("max_rtt", String.valueOf(max));
                }

                float send = 0, rece = 0, error = 0, loss = 0;
                //parse:6 packets transmitted, 6 received, 0% packet loss, time 5001ms
                if (pingCmdMsg.contains("statistics")) {
                    // The summary is taken to be the single line right after the line that
                    // contains "statistics".
                    String statMsg = pingCmdMsg.substring(pingCmdMsg.indexOf("\n", pingCmdMsg.indexOf("statistics")) + 1);
                    statMsg = statMsg.substring(0, statMsg.indexOf("\n"));

                    // Each comma item is matched by its keyword, and the number before it is read.
                    // Float.parseFloat trims the surrounding spaces, so " 6 received" gives 6.
                    // Items such as "time 5001ms" match nothing.
                    String parts[] = statMsg.split(",");
                    for (String item : parts) {
                        if (item.contains("packets transmitted")) {
                            String tmp = item.substring(0, item.indexOf("packets transmitted"));
                            send = Float.parseFloat(tmp);
                        } else if (item.contains("received")) {
                            String tmp = item.substring(0, item.indexOf("received"));
                            rece = Float.parseFloat(tmp);
                        } else if (item.contains("errors")) {
                            String tmp = item.substring(0, item.indexOf("errors"));
                            error = Float.parseFloat(tmp);
                        } else if (item.contains("packet loss")) {//7067 packets transmitted, 7053 received, 6% packet loss, time 7028ms
                            String tmp = item.substring(0, item.indexOf("%"));
                            loss = Float.parseFloat(tmp);
                        }
                    }
                }

                //parse:24, 24, 0, 0, 0.00% packet loss, time 24040ms
                if ((pingCmdMsg.contains("100%") && pingCmdMsg.contains("exceed") == false)) {
                    info.put("pkg_loss_rate", String.valueOf(loss));
                    info.put("send_pkg", String.valueOf(send));
                    info.put("rece_pkg", String.valueOf(rece));
                } else if (send != 0) {
                    info.put("pkg_loss_rate", String.valueOf((send - rece) * 100 / send));
                    info.put("send_pkg", String.valueOf(send));
                    info.put("rece_pkg", String.valueOf(rece));
                } else if (loss == 0 && (rece + error) != 0) {
                    info.put("pkg_loss_rate", String.valueOf(error * 100 / (rece + error)));
                    info.put("send_pkg", String.valueOf(rece + error));
                    info.put("rece_pkg", String.valueOf(rece));
                } else {
                    info.put("pkg_loss_rate", String.valueOf(loss));
                }
            } catch (Exception e) {
                LogUtil.e("TGPATask_Task", e.toString());
            }
        }
        return info;
    }

    /**
     * Builds one entry per reply line in order: the time= value for a normal reply, "-1" for a
     * line that mentions exceed, "-2" for one that mentions timeout. For "64 bytes from host:
     * icmp_seq=1 ttl=49 time=10.4 ms" the entry is "10.4". Lines without icmp_seq are skipped.
     */
    private ArrayList<String> parseStepInfoFromPing(String pingCmdMsg) {
        ArrayList<String> info = new ArrayList<>();

        if (pingCmdMsg == null || pingCmdMsg.length() <= 0) {
            return info;
        } else {
            pingCmdMsg = pingCmdMsg.toLowerCase();
            try {
                //64 bytes from 203.0.113.39: icmp_seq=1 ttl=49 time=10.4 ms
                String[] segs = pingCmdMsg.split("\n");
                for (String seg : segs) {
                    if (seg.contains("ttl") && seg.contains("icmp_seq") && seg.contains("time=") && seg.contains(" ")) {
                        info.add(seg.split("time=")[1].split(" ")[0]);
                    } else if (seg.contains("icmp_seq") && seg.contains("exceed")) {
                        info.add("-1");
                    }else if (seg.contains("icmp_seq") && seg.contains("timeout")) {
                        info.add("-2");
                    }
                }
            } catch (Exception e) {
                LogUtil.e("TGPATask_Task", e.toString());
            }
        }

        return info;
    }

    /**
     * Writes its figures straight into result and returns only an error code, SUCCESS unless
     * running or reading the ping fails.
     */
    private int doPingCmd(String host, int durationParam, int countParam, int sizeParam, String method) {
        int iRet = ErrorCode.SUCCESS.getKey();

        if (method.compareToIgnoreCase("native") == 0) {
            try {
                // The payload is a zero-filled array of sizeParam bytes. The native call returns
                // one semicolon-separated time per probe.
                String retStr = NativeManager.getInstance().ping(host, new byte[sizeParam], countParam, 10, 200);
                String[] retList = retStr.split(";");

                int count = 0;
                int receCount = 0;
                float max = 0;
                float min = 0;
                float sum = 0;
                // Each entry counts as sent, and an empty or "-1.000" entry counts as lost. For
                // "10.5;-1.000;12.5" this gives 3 sent, 2 received, min 10.5, max 12.5, avg 11.5
                // and a loss of about 33.33.
                for (String item : retList) {
                    ++count;
                    if (item == null || item.length() < 1 || item.compareToIgnoreCase("-1.000") == 0) {
                        continue;
                    } else {
                        ++receCount;
                    }

                    float curTime = Float.parseFloat(item);
                    if (curTime > max) {
                        max = curTime;
                    }
                    // Zero marks min as unset, so the first reply time always replaces it.
                    if (min == 0 || curTime < min) {
                        min = curTime;
                    }
                    sum += curTime;
                }

                // The raw list keeps lost probes. The example above becomes "[10.5,-1.000,12.5]".
                result.put("raw_info", String.format("[%s]", retStr.replaceAll(";", ",")));
                result.put("ttl", "na");
                result.put("send_pkg", String.valueOf(count));
                result.put("rece_pkg", String.valueOf(receCount));
                result.put("min_rtt", String.valueOf(min));
                result.put("max_rtt", String.valueOf(max));
                // With zero replies avg_rtt keeps its earlier value and min/max stay 0. Loss is
                // written whenever there was at least one entry.
                if (receCount != 0) {
                    result.put("avg_rtt", String.valueOf(sum / receCount));
                }
                if (count != 0) {
                    result.put("pkg_loss_rate", String.valueOf((count - receCount) / (float) count * 100));
                }
            } catch (Exception e) {
                e.printStackTrace();
                iRet = ErrorCode.ERROR_PROCESS_EXECUTE_READ.getKey();
            }
        } else {
            //ping -c 10 -s 128 -i 0.2 -w 20 127.0.0.1
            StringBuilder msg = new StringBuilder();
            ArrayList<String> cmdParams = new ArrayList<>();
            // A colon marks an IPv6 literal, which needs ping6.
            cmdParams.add(host.contains(":") ? "ping6" : "ping");
            // Sends count probes of size bytes, 0.2 seconds apart, and stops after duration
            // seconds at the latest.
            cmdParams.add("-c");
            cmdParams.add(String.valueOf(countParam));
            cmdParams.add("-s");
            cmdParams.add(String.valueOf(sizeParam));
            cmdParams.add("-i");
            cmdParams.add("0.2");
            cmdParams.add("-w");
            cmdParams.add(String.valueOf(durationParam));
            cmdParams.add(host);

            Process process = null;
            InputStreamReader reader = null;
            LineNumberReader input = null;

            try {
                process = Runtime.getRuntime().exec(cmdParams.toArray(new String[0]));

                // Stderr is read first and then stdout, both into msg, so the parsers also see
                // error text such as timeouts.
                reader = new InputStreamReader(process.getErrorStream());
                input = new LineNumberReader(reader);
                String line = null;
                while ((line = input.readLine()) != null) {
                    msg.append(line).append("\n");
                }

                reader = new InputStreamReader(process.getInputStream());
                input = new LineNumberReader(reader);
                line = null;
                while ((line = input.readLine()) != null) {
                    msg.append(line).append("\n");
                }
                // SUCCESS means only that the output was read. Unreachable hosts show up as loss
                // in the parsed figures, not in the returned code.
                iRet = ErrorCode.SUCCESS.getKey();
            } catch (Exception e) {
                iRet = ErrorCode.ERROR_PROCESS_EXECUTE_READ.getKey();
                e.printStackTrace();
                LogUtil.e("TGPATask_Task", e.toString());
            } finally {
                // Closes the readers and destroys the process whether reading finished or failed.
                try {
                    if (reader != null) reader.close();
                    if (process != null) process.destroy();
                    if (input != null) input.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            LogUtil.v("TGPATask_Task", String.format("ping result:%s ", msg.toString()));
            // Parsing runs even after a failure, on whatever output was gathered. Empty output
            // leaves every figure as an empty string.
            HashMap<String, String> pingInfo = parseDetailFromPing(msg.toString());
            ArrayList<String> stepInfo = parseStepInfoFromPing(msg.toString());

            // Stored as the list's toString form, for example "[10.4, -2]".
            result.put("raw_info", stepInfo.toString());
            result.put("ttl", pingInfo.get("ttl"));
            result.put("send_pkg", pingInfo.get("send_pkg"));
            result.put("rece_pkg", pingInfo.get("rece_pkg"));
            result.put("min_rtt", pingInfo.get("min_rtt"));
            result.put("max_rtt", pingInfo.get("max_rtt"));
            result.put("avg_rtt", pingInfo.get("avg_rtt"));
            result.put("pkg_loss_rate", pingInfo.get("pkg_loss_rate"));
        }

        return iRet;
    }
}
