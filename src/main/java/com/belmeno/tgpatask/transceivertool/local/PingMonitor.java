/*
 * Runs a background ping loop against one address and reports each round. Both public startMonitor
 * overloads take the socket timeout, packet count and send interval from the control config's ICMP
 * settings when those are present, and the open-ended one also takes the frequency. They then
 * delegate to the private startMonitor, which checks state and starts a single named worker
 * thread. Each iteration calls the native ping, turns an unusable result into per-packet markers,
 * passes the string to the callback, fills the shared msg map with QoS, network and event fields,
 * reports it under the event name, and sleeps out the rest of the freq period. stopMonitor clears
 * runningFlag, interrupts the worker and unregisters the network change monitor that a successful
 * start registered.
 */
package com.belmeno.tgpatask.transceivertool.local;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.VmpCallback;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.cpp.NativeManager;
import com.belmeno.tgpatask.transceivertool.json.IcmpConfig;
import com.belmeno.tgpatask.transceivertool.report.ReportBase;
import com.belmeno.tgpatask.transceivertool.util.CosSigUtil;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;
import com.belmeno.tgpatask.transceivertool.util.NetworkChangeMonitor;

import java.util.HashMap;

public class PingMonitor {

    private static final String TAG = "TGPATask";
    /**
     * Worker for the current run; a live thread here makes a new start return early, and
     * stopMonitor sets it back to null.
     */
    private Thread pingWorkerThread = null;
    /**
     * Loop condition the worker checks before each round; set true just before the thread is
     * created, and false by stopMonitor or when starting throws.
     */
    private boolean runningFlag = false;
    /**
     * These defaults apply only until an IcmpConfig is found; values copied from it stay in the
     * fields for later starts.
     */
    private int soTimeout = 500;
    private int sendCount = 1;
    private int sendInterval = 50;
    private int freq = 1000;//缺省探测间的1S

    private String rttEventId = "";
    /**
     * One map reused for every report of this monitor; it is cleared and refilled on each round by
     * the worker thread.
     */
    HashMap<String, String> msg = new HashMap<>();

    private String monitorEventId = "";

    public PingMonitor() {
    }
      /**
       * Bounded run reported as "qosEffectMonitor": the loop stops after duration seconds and uses
       * the caller's freq. Unlike the other overload, it does not read freq from IcmpConfig.
       */
      public int startMonitor(String ip, int duration, int freq, String extendData, final VmpCallback result) {
          IcmpConfig icmpConfig = TransceiverManager.getInstance().getControlConfig().getIcmpConfig();
          if(icmpConfig!=null){
              this.soTimeout = icmpConfig.getSoTimeout();
              this.sendCount = icmpConfig.getSendCount();
              this.sendInterval = icmpConfig.getSendInterval();
          }
          return startMonitor(ip, extendData, this.sendCount, this.sendInterval, this.soTimeout, duration, freq, "qosEffectMonitor", result);
    }

    /**
     * Open-ended run reported as "pingMonitor": duration -1 disables the time limit, so only
     * stopMonitor ends it. It uses freq from IcmpConfig, or the 1000 ms default when there is no
     * config.
     */
    public int startMonitor(String ip, String extendData, final VmpCallback result) {
        IcmpConfig icmpConfig = TransceiverManager.getInstance().getControlConfig().getIcmpConfig();
        if(icmpConfig!=null){
            this.soTimeout = icmpConfig.getSoTimeout();
            this.sendCount = icmpConfig.getSendCount();
            this.sendInterval = icmpConfig.getSendInterval();
            this.freq = icmpConfig.getFreq();
        }
        return startMonitor(ip, extendData, this.sendCount, this.sendInterval, this.soTimeout, -1, this.freq, "pingMonitor", result);
    }


    /**
     * Returns an ErrorCode key: the init error when there is no app context, the param error for
     * an empty ip, and SUCCESS both when a thread starts and when one is already running. The
     * unknown-failure code is returned if creating or starting the thread throws.
     */
    private int startMonitor(final String ip, final String extendData, final int sendCount, final int sendInterval, final int soTimeout, final int duration, final int freq, final String eventName, final VmpCallback vmpCallback) {
        if (TransceiverManager.getInstance().getAppContext() == null) {
            LogUtil.e(TAG, "[PingMonitor.startMonitorMix]please init");
            return ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
        }
        //ip不能为空
        if (ip.length() < 1) {
            LogUtil.e(TAG, "[PingMonitor.startMonitorMix]param is invalid");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }

        if(this.pingWorkerThread!=null){
            LogUtil.e(TAG, "[PingMonitor.startMonitorMix] pingWorkerThread is not null; pingWorkerThread.isAlive:"+ this.pingWorkerThread.isAlive());
        }else{
            LogUtil.e(TAG, "[PingMonitor.startMonitorMix] pingWorkerThread is null");
        }

        // The rttEventId snapshot from the manager and a fresh UUID for this run are read by the
        // worker and sent in every report.
        this.rttEventId = TransceiverManager.getInstance().rttEventId;
        this.monitorEventId = CosSigUtil.getUUID();

        try {

            if (this.pingWorkerThread != null && this.pingWorkerThread.isAlive()) {
                LogUtil.e(TAG, "[PingMonitor.startMonitorMix] tranceiverPingMonitor任务线程正在运行，请先结束当前探测任务再发起。");
                // A running worker counts as success; the new ip and parameters from this call are
                // not applied to it.
                return ErrorCode.SUCCESS.getKey();
            }
            this.runningFlag = true;

            pingWorkerThread = new Thread(new Runnable() {
                @Override
                public void run() {

                    // Start time is kept in whole seconds, so the limit has one-second
                    // granularity. For example, with duration 10 started at second 100, the first
                    // round that begins after second 110 breaks out of the loop.
                    final long monitorStartTime = System.currentTimeMillis() / 1000;
                    while (runningFlag) {

                        long pingStartTime = System.currentTimeMillis();
                        //-1 时在一直探测，不是持续duration
                        if(duration >= 0)
                        {
                            if (monitorStartTime + duration < System.currentTimeMillis() / 1000) {
                                break;
                            }
                        }
                        // Native ping with the per-start count, interval and timeout; the worker
                        // thread blocks here until it returns.
                        String ping_ret = NativeManager.getInstance().ping(ip, "123456".getBytes(), sendCount, sendInterval, soTimeout);
                        // A result without both ';' and '.' counts as no measurement. It is
                        // replaced by sendCount copies of "-10;" when the raw text contains "-10",
                        // otherwise by "-1;" copies. For example, a null result with sendCount 3
                        // becomes "-1;-1;-1;".
                        if((ping_ret==null) || !(ping_ret.contains(";") && ping_ret.contains("."))){
                            StringBuilder builder = new StringBuilder();
                            if(ping_ret!=null && ping_ret.contains("-10")) {
                                for (int i = 0; i < sendCount; i++) {
                                    builder.append("-10;");
                                }
                            }else {
                                  for (int i = 0; i < sendCount; i++) {
                                        builder.append("-1;");
                                   }
                            }
                            ping_ret = builder.toString();
                        }
                        // Taken after the ping so the network-change window spans the whole round.
                        long pingEndTime = System.currentTimeMillis();

                        if (vmpCallback != null) {
                            // The callback receives the same normalized rtt string that goes into
                            // the report.
                            vmpCallback.notifySystemInfo(ping_ret);
                        }
                        // Every key is reset to an empty string first, so each report carries the
                        // full key set even when a value below is null.
                        msg.clear();
                    msg.put("ip", "");
                    msg.put("rtt","");

                    //qos相关的
                    msg.put("cid","");//不上报
                    msg.put("dbm", "");//不上报
                    msg.put("wifi", "");//不上报
                    msg.put("lbs", "");//不上报
                    msg.put("monitorUuid", "");//探测ID
                    msg.put("qosEventId", "");//qos事件uuid
                    msg.put("qosTag", "");//qos事件tag
                    msg.put("rttEventId", "");//游戏基准事件uuid
                    msg.put("hasIpQos", "");//是否有该ip的qos策略
                    msg.put("hasDeviceQos", "");//是否有该设备的qos策略
                    msg.put("netprottype", "");//外部通过接口输入的网络协议类型
                    msg.put("netaccesstype", "");//外部通过接口输入的网络接入类型
                    msg.put("netChange", "");//网络变化信息
                    msg.put("extendData", "" );//扩展信息

                    if(ip!=null){
                        msg.put("ip", ip);
                    }

                    if(ping_ret!=null){
                        msg.put("rtt", ping_ret);
                    }

                    msg.put("cid", "");
                    msg.put("dbm", "");
                    msg.put("wifi", "");
                    msg.put("lbs", "");

                    if(monitorEventId!=null){
                        msg.put("monitorUuid", monitorEventId);
                    }

                    // QoS id, tag and policy flags are looked up again on every round, so changes
                    // made during monitoring appear in the next report.
                    if(QosService.getInstance().getQosEventId(ip)!=null){
                        msg.put("qosEventId", QosService.getInstance().getQosEventId(ip));
                    }

                    if(QosService.getInstance().getQosEventTag()!=null){
                        msg.put("qosTag", QosService.getInstance().getQosEventTag());
                    }

                    if(rttEventId!=null){
                        msg.put("rttEventId", rttEventId);
                    }

                    if((QosService.getInstance().isQosByIp(ip)+"")!=null){
                        msg.put("hasIpQos", QosService.getInstance().isQosByIp(ip)+"");
                    }

                    if((QosService.getInstance().isQosByDevice()+"")!=null){
                        msg.put("hasDeviceQos", QosService.getInstance().isQosByDevice()+"");
                    }

                    if(TransceiverManager.getInstance().netprottype != null){
                        msg.put("netprottype", TransceiverManager.getInstance().netprottype);
                    }

                    if(TransceiverManager.getInstance().netaccesstype != null){
                        msg.put("netaccesstype", TransceiverManager.getInstance().netaccesstype);
                    }

                        // Window runs from one second before this ping started to when it ended,
                        // so a network change just before the round is also attached.
                        if(NetworkChangeMonitor.getInstance().getNetworkChangeInfo(pingStartTime - 1000, pingEndTime)!=null){
                            msg.put("netChange", NetworkChangeMonitor.getInstance().getNetworkChangeInfo(pingStartTime - 1000, pingEndTime));
                        }



                        if(extendData!=null){
                            msg.put("extendData", extendData );
                        }



                        // Reporting runs synchronously on the worker, and its time counts against
                        // the freq period.
                        ReportBase.report(eventName,  msg);

                        //睡眠时间必须要大于等于0，否则会报错
                        long sleePingEndTime = freq - (System.currentTimeMillis() - pingStartTime);
                        if (sleePingEndTime > 0) {
                            try {
                                Thread.sleep(sleePingEndTime);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }
            },"tranceiverPingMonitor");
              // Registered before the thread starts; stopMonitor unregisters it.
              NetworkChangeMonitor.getInstance().register();
            this.pingWorkerThread.start();

            LogUtil.e(TAG, "[PingMonitor.startMonitorMix] tranceiverPingMonitor任务线程开启成功");
        } catch (Exception e) {
            // Resetting the flag means a thread that was created but not started cannot loop if it
            // is started later.
            this.runningFlag = false;
            LogUtil.e(TAG, String.format("[PingMonitor.startMonitorMix] tranceiverPingMonitor任务线程开启出现异常，error: %s", e.toString()));
            return ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
        }
        return ErrorCode.SUCCESS.getKey();
    }

    public int stopMonitor() {
        // Nothing is running: the monitor was never started, was already stopped, or a bounded run
        // passed its duration. It returns success without touching the network monitor.
        if ( this.pingWorkerThread == null || !this.pingWorkerThread.isAlive() ) {
            LogUtil.i(TAG, "PingMonitor线程并没有被开启或者已经退出");
            return ErrorCode.SUCCESS.getKey();
        }
        this.runningFlag = false;
        try {
            // Interrupting wakes the worker from its sleep instead of waiting up to freq ms. The
            // thread is not joined, so a round already in progress still finishes and reports.
            this.pingWorkerThread.interrupt();
            this.pingWorkerThread = null;
            NetworkChangeMonitor.getInstance().unregister();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.i(TAG, "PingMonitor关闭出现异常");
            return ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
        }
        LogUtil.i(TAG, "PingMonitor关闭成功");
        return ErrorCode.SUCCESS.getKey();
    }
}
