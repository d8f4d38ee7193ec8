/*
 * Runs a traceroute-style probe toward one host and writes the outcome into the inherited result
 * map. checkParamValid must run before executeTask, because only it fills the typed fields that
 * executeTask and doTraceCmd read, after clamping or defaulting each value. executeTask checks the
 * task type and host against the manager's config, resolves the host, and traces the first IPv4 or
 * IPv6 address found. When mode is all and both families exist, it traces IPv4 and queues a copy
 * of itself for IPv6. Tracing is either one native call (method 6) or a loop over TTLs that starts
 * system ping processes and parses their text output.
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
import java.util.List;
import java.util.Locale;

public class TracertTask extends TNetCommandTask {
    /**
     * Set once this instance has queued a separate IPv6 task, so the "all" branch queues it at
     * most once per instance.
     */
    private boolean hasDevided = false;

    /**
     * Typed copies of request values, filled only by checkParamValid; they stay empty or zero
     * until it runs.
     */
    String hostParam = "";
    String v4v6Param = "";
    String sensitiveInfoParam = "";
    int maxHopsParam = 0;
    int methodParam = 0;
    int countParam = 0;
    int sizeParam = 0;


    /**
     * Lowercase substrings matched against lowercased ping output; they are also passed to
     * String.split, so they must stay free of regex metacharacters.
     */
    static String rMatchTtlExceed4 = "time to live exceeded";
    static String rMatchTtlExceed6 = "time exceeded: hop limit";
    /**
     * Marks the first echo reply line; the replying address comes just before it.
     */
    static String rMatchTtlIp = "icmp_seq=1 ttl=";


    /**
     * The incoming map is copied, so the defaults that checkParamValid writes never reach the
     * caller's map. Every reported key is preset to an empty string, so the result carries the
     * full key set even if the task ends early or fails.
     */
    public TracertTask(String cmd,long id,String type,HashMap<String,String> data,String taskScene){
        this.name =cmd;
        this.taskScene = taskScene;
        this.taskID = id;
        this.type = type;
        this.data = new HashMap<>();
        this.data.putAll(data);
        this.result = new HashMap<>();
        result.put("taskScene",taskScene);
        result.put("taskid",String.valueOf(id));
        result.put("event_id", CosSigUtil.getUUID());
        result.put("event_type",cmd);
        result.put("client_type","");
        result.put("client_iptype","");
        result.put("client_addr","");
        result.put("server_addr","");
        result.put("local_dns","");
        result.put("domain","");
        result.put("network_type","");
        result.put("size","");
        result.put("count","");
        result.put("maxHops","");
        result.put("method","");
        result.put("trace_info","");
        result.put("dns_resolve_time","");
        result.put("event_code","");
        result.put("event_total_time","");
    }


    @Override
    public boolean checkParamValid() {
        // Only a null map, a missing type key or an empty host fails validation; numeric fields
        // that are absent, non-numeric or out of range are replaced with defaults instead.
        if(this.data == null){
            return false;
        }
        if(!this.data.containsKey("type")){
            return false;
        }
        if(this.data.containsKey("host") && this.data.get("host") != null && this.data.get("host").length() >= 1){
            this.hostParam = this.data.get("host");
        }else{
            return false;
        }
        // Collects the names of replaced values, concatenated without separators; e.g. missing
        // maxHops and count give "maxHops:30count:3", stored as fixedParam.
        StringBuilder sb = new StringBuilder();
        try{
            // Integer.parseInt throws on null or non-numeric text, so a missing key lands in the
            // catch and gets the default, just like an out-of-range value such as 0 or 40.
            int max = Integer.parseInt(this.data.get("maxHops"));
            if(max > 32 || max <1){
                this.data.put("maxHops",String.valueOf(30));
                sb.append("maxHops:30");
                this.maxHopsParam = 30;
            }else {
                this.maxHopsParam = max;
            }
        }catch (Exception e){
            this.data.put("maxHops",String.valueOf(30));
            sb.append("maxHops:30");
            this.maxHopsParam = 30;
        }
        try{
            int max = Integer.parseInt(this.data.get("method"));
            // Methods 1 to 9 are accepted; doTraceCmd treats only 1 and 6 specially, and every
            // other value runs the Java loop like a method that skips silent hops.
            if(max > 9|| max <1){
                this.data.put("method",String.valueOf(1));
                sb.append("method:1");
                this.methodParam = 1;
            }else {
                this.methodParam = max;
            }
        }catch (Exception e){
            this.data.put("method",String.valueOf(1));
            sb.append("method:1");
            this.methodParam = 1;
        }
        try{
            int max = Integer.parseInt(this.data.get("count"));
            if(max > 10|| max <1){
                this.data.put("count",String.valueOf(3));
                sb.append("count:3");
                this.countParam = 3;
            }else {
                this.countParam = max;
            }
        }catch (Exception e){
            this.data.put("count",String.valueOf(3));
            sb.append("count:3");
            this.countParam = 3;
        }
        try{
            int max = Integer.parseInt(this.data.get("size"));
            // Size goes to ping -s and, for method 6, becomes a byte-array length, so it is held
            // within 1 to 1500.
            if(max > 1500|| max <1){
                this.data.put("size",String.valueOf(16));
                sb.append("size:16");
                this.sizeParam = 16;
            }else {
                this.sizeParam = max;
            }
        }catch (Exception e){
            this.data.put("size",String.valueOf(16));
            sb.append("size:16");
            this.sizeParam = 16;
        }
        // A v4v6 value other than all, v4 or v6 (case-insensitive) passes here, but then
        // executeTask runs no trace and still reports DONE with empty trace_info.
        if(!this.data.containsKey("v4v6") || this.data.get("v4v6") == null){
            this.data.put("v4v6", "all");
        }
        this.v4v6Param = this.data.get("v4v6");
        if(!this.data.containsKey("sensitiveInfo") || this.data.get("sensitiveInfo") == null){
            this.data.put("sensitiveInfo","");
        }
        this.sensitiveInfoParam = this.data.get("sensitiveInfo");
        result.put("fixedParam",sb.toString()); //修正参数和过滤参数
        return true;
    }

    @Override
    public void executeTask() {
        // Start time covers config checks, DNS and tracing; the finally block turns it into
        // event_total_time.
        long startTime = System.currentTimeMillis();
        LogUtil.i("TGPATask_Task",String.format(Locale.ENGLISH,"TaskId=%d Begin: msg=%s,startTimeStamp=%d",
                this.taskID,this.data.toString(),startTime));
        try{
            // Reports the effective parameters after validation, read from data, which already
            // holds the corrected values.
            result.put("size",this.data.get("size"));
            result.put("count",this.data.get("count"));
            result.put("method",this.data.get("method"));
            result.put("maxHops",this.data.get("maxHops"));
            result.put("domain",hostParam);
            result.put("network_type",TransceiverManager.getInstance().netaccesstype);
            result.put("client_type",TransceiverManager.getInstance().netprottype);
            // An empty sensitiveInfo splits into one empty string; the returned entries are merged
            // over existing result keys.
            result.putAll(SensitiveInfoMaganer.getGdprInfo(this.sensitiveInfoParam.split(",")));
            //判断跑什么类型的任务
            if(!TransceiverManager.getInstance().getControlConfig().getReleaseTaskFuncList().contains(this.type)){
                LogUtil.e("TGPATask_Task", String.format( "forbidden task type %s", this.name));
                errorCode = ErrorCode.ERROR_CONFIG_FUNC_CLOSE.getKey();
            }else if(!TransceiverManager.getInstance().getBaseConfig().checkDetectValidByWhiteList(this.hostParam)){  //检测黑白名单是否满足
                LogUtil.e("TGPATask_Task",String.format("Taskid=%d Failed: checkDetectValidByWhiteList false",this.taskID));
                status = TaskStatus.FAILED.getKey();
                errorCode = ErrorCode.ERROR_IP_NOT_IN_WHITELIST.getKey();
            }else{
                String server_ipv4 = null;
                String server_ipv6 = null;
                //获取ipv4 ipv6地址
                long dnsTime = System.currentTimeMillis();
                // Only the resolution call is timed, giving dns_resolve_time in milliseconds.
                ArrayList<String> ips = NetUtil.getIPByLocalDns(hostParam);
                long endDnsTime = System.currentTimeMillis();
                result.put("dns_resolve_time", String.valueOf((endDnsTime-dnsTime)));
                // Keeps the first address of each family in resolver order and ignores the rest.
                // An empty list leaves both null, so no trace runs, yet status still becomes DONE.
                for(int i=0;i<ips.size();i++){
                    if(InetAddress.getByName(ips.get(i)) instanceof Inet6Address){
                        if( server_ipv6 == null){
                            server_ipv6 = ips.get(i);
                        }
                    }else if(InetAddress.getByName(ips.get(i)) instanceof Inet4Address){
                        if( server_ipv4 == null){
                            server_ipv4 = ips.get(i);
                        }
                    }
                }
                LogUtil.i("TGPATask_Task",String.format(Locale.ENGLISH,"TaskId=%d Parse host: ipv4=%s,ipv6=%s,v4v6=%s",this.taskID,server_ipv4,server_ipv6,this.v4v6Param));
                StringBuilder info = new StringBuilder();
                // In mode all IPv4 is preferred; this task traces IPv6 only when no IPv4 address
                // exists.
                if(this.v4v6Param.compareToIgnoreCase("all") == 0 ){
                    if(server_ipv4 != null){//根据配置的ip类型，测试IPV4
                        result.put("client_addr",TransceiverManager.getInstance().localIp4);
                        result.put("server_addr",server_ipv4);
                        result.put("local_dns",TransceiverManager.getInstance().localDns4);
                        result.put("client_iptype","4");
                        info.append(doTraceCmd(server_ipv4,countParam,sizeParam,methodParam,maxHopsParam));
                    }
                    if(server_ipv6 != null && !hasDevided){//根据配置的ip类型，测试IPV6
                        if(server_ipv4 == null){
                            result.put("client_addr",TransceiverManager.getInstance().localIp6);
                            result.put("server_addr",server_ipv6);
                            result.put("local_dns",TransceiverManager.getInstance().localDns6);
                            result.put("client_iptype","6");
                            info.append(doTraceCmd(server_ipv6,countParam,sizeParam,methodParam,maxHopsParam));
                        }else {//当IPV4IPV6都存在的时候，再次新建一个任务去测试IPV6
                            // The copy keeps the same taskID and forces v6, so it takes the v6
                            // branch and cannot split again.
                            HashMap<String,String> new_data = new HashMap<>(this.data);
                            new_data.put("v4v6", "v6");
                            TracertTask tracertTask = new TracertTask(name,taskID,"tracert",new_data,taskScene);
                            TransceiverManager.getInstance().addTaskList(-1, tracertTask);
                            LogUtil.i("TGPATask_Task",String.format(Locale.ENGLISH,"Taskid=%d Host %s has v6 ip,so auto add a new task:ipv4=%s,ipv6=%s,v4v6=%s",this.taskID,this.hostParam, server_ipv4,server_ipv6,this.v4v6Param));
                            hasDevided = true;
                        }
                    }
                } else if(this.v4v6Param.compareToIgnoreCase("v6") == 0) {//根据用户的指定of IPV6测试
                    if(server_ipv6 != null){
                        result.put("client_addr",TransceiverManager.getInstance().localIp6);
                        result.put("server_addr",server_ipv6);
                        result.put("local_dns",TransceiverManager.getInstance().localDns6);
                        result.put("client_iptype","6");
                        info.append(doTraceCmd(server_ipv6,countParam,sizeParam,methodParam,maxHopsParam));
                    }
                } else if(this.v4v6Param.compareToIgnoreCase("v4") == 0) {////根据用户的指定of IPV4测试
                    if(server_ipv4 != null){
                        result.put("client_addr",TransceiverManager.getInstance().localIp4);
                        result.put("server_addr",server_ipv4);
                        result.put("local_dns",TransceiverManager.getInstance().localDns4);
                        result.put("client_iptype","4");
                        info.append(doTraceCmd(server_ipv4,countParam,sizeParam,methodParam,maxHopsParam));
                    }
                }
                result.put("trace_info", info.toString());
                // Set whenever this branch finishes without an exception, even if no address
                // matched and trace_info is empty.
                status = TaskStatus.DONE.getKey();
            }
        }catch (Exception e){
            // Any exception, including one from InetAddress.getByName, marks the task failed with
            // the unknown-error code.
            status = TaskStatus.FAILED.getKey();
            errorCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
            LogUtil.e("TGPATask_Task",String.format(Locale.ENGLISH,"Taskid=%d Fail:%s",this.taskID,e.toString()));
        } finally {
            LogUtil.i("TGPATask_Task",String.format(Locale.ENGLISH,"Taskid=%d End! ",this.taskID));
            // Runs on every path, so event_code always holds the last errorCode and
            // event_total_time is always written.
            result.put("event_code",String.valueOf(errorCode));
            long endTime = System.currentTimeMillis();
            result.put("event_total_time",String.valueOf((endTime-startTime)));
        }
    }

    private String doTraceCmd(String dest,int count,int packetSizeKB,int method,int maxHops){
        StringBuilder result = new StringBuilder();
        if(method == 6){//原生tracert方式
            // Method 6 sends a zero-filled buffer of the validated size; the native call's other
            // numeric arguments are fixed values.
            int packetSize = packetSizeKB;
            byte[] data = new byte[packetSize];
            result.append(NativeManager.getInstance().tracert(dest, data,count, 10, 300, maxHops));
        }else{//java模拟traert方式
            // TTL runs from 1 to maxHops-1, so maxHops 30 probes at most 29 hops.
            for(int ttl = 1;ttl<maxHops;ttl++){
                // Each hop is found with one 32-byte ping to the destination at that TTL, to read
                // who answers at that distance.
                String ret = pingCmd(1,32,ttl,dest);
                // Output under three characters means the ping produced nothing usable; pingCmd
                // swallows exec errors and returns what it read, so tracing stops here.
                if(ret.length() < 3){
                    LogUtil.i("TGPATask_Task","调用执行ping命令异常");
                    break;
                }
                String addr = parseIpFromPing(ret);
                String delay = "";
                // With no parseable address the hop is recorded as e.g. "3 *** *;". Method 1 ends
                // the trace at the first silent hop; other methods go on to the next TTL.
                if(addr == null || addr.length() == 0){
                    delay = "*";
                    addr = "***";
                    if (method == 1) {//Method1跳过某跳，会直接退出; Method2跳过某跳，仍往下走
                        break;
                    }
                }else{
                    // Latency is measured by pinging the hop's own address count times at the
                    // validated size with TTL 30; the result lists each reply's time.
                    String res = pingCmd(count,packetSizeKB,30,addr);
                    delay = parseDelayFromPing(res);
                }
                String ret_item = String.format(Locale.ENGLISH,"%d %s %s;",ttl,addr,delay);
                result.append(ret_item);
                // Stops once the responder is the destination, which happens when parseIpFromPing
                // reads an echo reply instead of a TTL-exceeded message.
                if(addr.compareToIgnoreCase(dest) == 0){//节点到了
                    break;
                }
            }
        }
        return result.toString();
    }

    /**
     * Runs ping, or ping6 when the target contains a colon, with the given count, payload size and
     * TTL, a 0.2 s interval and -w 1. It returns stderr then stdout as text, or whatever was read
     * before a failure, possibly "".
     */
    private String pingCmd(int count,int packetSizeKB,int ttl,String target){
        StringBuilder result = new StringBuilder();

        List<String> cmdList = new ArrayList<>();
        if(target.contains(":")){//ipv6
            cmdList.add("ping6");
        }else {
            cmdList.add("ping");
        }
        cmdList.add("-c");
        cmdList.add(String.valueOf(count));
        cmdList.add("-s");
        cmdList.add(String.valueOf(packetSizeKB));
        cmdList.add("-i");
        cmdList.add("0.2");
        cmdList.add("-w");
        cmdList.add("1");
        cmdList.add("-t");
        cmdList.add(String.valueOf(ttl));
        cmdList.add(target);
        Process p = null;
        InputStreamReader inReader = null;
        LineNumberReader inputLineReader = null;
        try{
            // Error output is read to its end before standard output, so stderr lines come first
            // in the returned text.
            p = Runtime.getRuntime().exec(cmdList.toArray(new String[0]));
            inReader = new InputStreamReader(p.getErrorStream());
            inputLineReader = new LineNumberReader(inReader);
            String line = "";
            while ((line = inputLineReader.readLine()) != null) {
                result.append(line);
                result.append("\n");
            }
            inReader = new InputStreamReader(p.getInputStream());
            inputLineReader = new LineNumberReader(inReader);
            while ((line = inputLineReader.readLine()) != null) {
                result.append(line);
                result.append("\n");
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            // Close and destroy failures are printed and ignored, so the collected output is still
            // returned.
            try{
                if (inReader!=null) inReader.close();
                if (p!=null) p.destroy();
                if (inputLineReader!=null) inputLineReader.close();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return  result.toString();
    }
    /**
     * Returns the responding address in lowercase, or "" when no known message appears or the line
     * has an unexpected shape. TTL-exceeded messages (IPv4, then IPv6) are checked before echo
     * replies.
     */
    private String parseIpFromPing(String s1){
        String ipv = "";
        if(s1 != null && s1.length() > 0){
            String s = s1.toLowerCase();
            try{
                if (s.contains(rMatchTtlExceed4)) {//Time to live exceeded
                    String[] array = s.split(rMatchTtlExceed4)[0].split("\n");
                    if (array.length>0) {
                        ipv = (array[array.length-1].split(":")[0].split(" ")[1]);
                    }
                }else if (s.contains(rMatchTtlExceed6)){//Time exceeded: Hop limit
                    String[] array = s.split(rMatchTtlExceed6)[0].split("\n");
                    if (array.length>0) {
                        // No colon split here because IPv6 addresses contain colons; e.g. "from
                        // 2001:db8::1 icmp_seq=1 time exceeded: hop limit" gives "2001:db8::1".
                        ipv = (array[array.length-1].trim().split(" ")[1]);
                    }
                }else if (s.contains("time=") && s.contains(rMatchTtlIp)){//icmp_seq=1 ttl=
                    String[] array = s.split(rMatchTtlIp)[0].split("\n");
                    if (array.length>0) {
                        String[] ss = array[array.length-1].trim().split(" ");
                        ipv = ss[ss.length-1];
                        if (ipv.endsWith(":")) {
                            ipv = ipv.substring(0,ipv.length()-1);
                        }
                    }
                }
            } catch (Exception e) {
                // An index error from an unexpected line shape is printed and leaves ipv as "".
                e.printStackTrace();
            }

        }
        return ipv;
    }
    /**
     * Collects the value after time= from every reply line, joined by single spaces; e.g. replies
     * with time=1.2 ms and time=1.4 ms give "1.2 1.4". Returns "" when no line matches, leaving an
     * empty delay field in the hop record.
     */
    private String parseDelayFromPing(String strInfo){
        String str ="";
        if(strInfo != null && strInfo.length() > 0){
            String strLowerCase = strInfo.toLowerCase();
            try{
                String[] listStrInfos = strLowerCase.split("\\n");
                for (String strInfos : listStrInfos) {
                    if ((strInfos.contains("icmp_seq=")) &&
                            (strInfos.contains("ttl=")) &&
                            (strInfos.contains("time="))) {
                        str = String.format("%s %s", str,
                                strInfos.split("time=")[1].split(" ")[0]);
                    }
                }
            }catch (Exception e){
                // A malformed line ends the scan but keeps the values already gathered.
                e.printStackTrace();
            }
            return str.trim();
        }
        return "";
    }

}
