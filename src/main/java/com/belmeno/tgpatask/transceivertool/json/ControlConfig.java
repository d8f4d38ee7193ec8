/*
 * Holds the feature switches and settings sent by the server. parseJson accepts either a response
 * envelope with a ret code and a data object, or a bare object. It reads optional booleans from
 * the switch section and, for QoS, task cache, task lists, ICMP and event reporting, also reads
 * the matching config section, delegating to QosConfig, IcmpConfig and EventReportConfig. Most
 * boolean getters AND their flag with the master transceiver switch, so turning the master off
 * disables them. The QoS and ICMP config getters return null unless their feature is on.
 */
package com.belmeno.tgpatask.transceivertool.json;

import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 控制配置
 */
public class ControlConfig {
    /**
     * Master switch, off by default; until a parse turns it on, every getter that ANDs with it
     * reports false.
     */
    private boolean transceiver = false;
    private boolean transceiverTask = false;
    private boolean transceiverSignalpipe = false;
    private boolean transceiverLocalTask = false;
    /**
     * The only switch that defaults to true, and its getter does not consult the master switch.
     */
    private boolean transceiverLocalTapd = true;
    private boolean transceiverLocalTaskShowToast = false;
    private boolean transceiverLocalMonitor = false;

    //功能子项
    private boolean transceiverNetChange = false;
    private boolean transceiverLocation = false;
    private boolean transceiverStation = false;
    private boolean transceiverDbm = false;
    private boolean transceiverWifi = false;
    private boolean transceiverTaskCache = false;
    private boolean transceiverQos = false;
    private boolean transceiverIcmpParams = false;

    private boolean samplingEventReport = false;

    //sdk功能-本地监控，实时监控，任务缓存的配置
    private ArrayList<String> localTaskFuncList = new ArrayList<>();
    private ArrayList<String> localMonitorFuncList = new ArrayList<>();
    private ArrayList<String> releaseTaskFuncList = new ArrayList<>();
    /**
     * -1 means no delay is configured. Because it is set through optInt, a task-config block that
     * lacks delayTime resets it to -1.
     */
    private int delayStartTime = -1;
    private long taskStorageTime = 0;
    private final QosConfig qosCfg = new QosConfig();
    private final IcmpConfig icmpConfig = new IcmpConfig();
    private final EventReportConfig eventReportConfig = new EventReportConfig();

    /**
     * 解析控制json，json格式为{"switch":{...},"config":{...}}
     */
    public boolean parseJson(JSONObject jobj) {
        try {
            JSONObject jsonSwitch;
            JSONObject jsonConfig;
            if (jobj.has("ret")) {
                int retCode = jobj.getInt("ret");
                if (retCode != ErrorCode.SUCCESS.getKey()) {
                    return false;
                }

                // In the envelope form, data, switch and config are all required; getJSONObject
                // throws if any is missing, which ends in the false return.
                JSONObject jsonData = jobj.getJSONObject("data");
                jsonSwitch = jsonData.getJSONObject("switch");
                jsonConfig = jsonData.getJSONObject("config");
            } else {
                if (!jobj.has("switch") || !jobj.has("config")) {
                    LogUtil.e("TGPATask", "tgpacloud has no ret or switch,parse error");
                    return false;
                }
                jsonSwitch = jobj.getJSONObject("switch");
                jsonConfig = jobj.getJSONObject("config");
            }

            // 解析开关
            if (jsonSwitch.has("transceiver")) {
                transceiver = jsonSwitch.getBoolean("transceiver");
            }
            if (jsonSwitch.has("transceiverTask")) {
                transceiverTask = jsonSwitch.getBoolean("transceiverTask");
            }
            if (jsonSwitch.has("transceiverSignalpipe")) {
                transceiverSignalpipe = jsonSwitch.getBoolean("transceiverSignalpipe");
            }
            if (jsonSwitch.has("transceiverLocalTask")) {
                transceiverLocalTask = jsonSwitch.getBoolean("transceiverLocalTask");
            }

            if (jsonSwitch.has("transceiverLocalTapd")) {
                transceiverLocalTapd = jsonSwitch.getBoolean("transceiverLocalTapd");
            }

            if (jsonSwitch.has("transceiverLocalTaskShowToast")) {
                transceiverLocalTaskShowToast = jsonSwitch.getBoolean("transceiverLocalTaskShowToast");
            }

            if (jsonSwitch.has("transceiverLocalMonitor")) {
                transceiverLocalMonitor = jsonSwitch.getBoolean("transceiverLocalMonitor");
            }

            if (jsonSwitch.has("transceiverNetChange")) {
                transceiverNetChange = jsonSwitch.getBoolean("transceiverNetChange");
            }

            if (jsonSwitch.has("transceiverLocation")) {
                transceiverLocation = jsonSwitch.getBoolean("transceiverLocation");
            }

            if (jsonSwitch.has("transceiverStation")) {
                transceiverStation = jsonSwitch.getBoolean("transceiverStation");
            }

            if (jsonSwitch.has("transceiverDbm")) {
                transceiverDbm = jsonSwitch.getBoolean("transceiverDbm");
            }

            if (jsonSwitch.has("transceiverWifi")) {
                transceiverWifi = jsonSwitch.getBoolean("transceiverWifi");
            }

            if (jsonSwitch.has("samplingEventReport")) {
                samplingEventReport = jsonSwitch.getBoolean("samplingEventReport");
            }

            //获取qos功能配置开关
            if (jsonSwitch.has("transceiverQos") && jsonConfig.has("qos")) {
                JSONObject jqos = jsonConfig.getJSONObject("qos");
                transceiverQos = jsonSwitch.getBoolean("transceiverQos") && qosCfg.parseJson(jqos);
            }
            //如果具有本地任务和缓存任务，再解析配置
            if (jsonSwitch.has("transceiverTaskCache") && jsonConfig.has("taskCache")) {
                JSONObject jCache = jsonConfig.getJSONObject("taskCache");
                // taskStorageTime is read before the flag, so a missing or non-numeric value
                // throws, leaves transceiverTaskCache unchanged and makes the whole parse return
                // false.
                taskStorageTime = jCache.getLong("taskStorageTime");
                transceiverTaskCache = jsonSwitch.getBoolean("transceiverTaskCache");
            }

            // Only the presence of the switch key is tested, not its value, so the function list
            // loads even when transceiverTask is false. Names are appended to the existing list,
            // which is not cleared, so each parse adds to it; the two local lists below behave the
            // same way.
            if (jsonSwitch.has("transceiverTask") && jsonConfig.has("taskTaskConfig")) {
                JSONObject jTask = jsonConfig.getJSONObject("taskTaskConfig");
                JSONArray jtmpArray1 = jTask.getJSONArray("func");
                for (int i = 0; i < jtmpArray1.length(); i++) {
                    String funcName = jtmpArray1.getString(i);
                    releaseTaskFuncList.add(funcName);
                }
                delayStartTime = jTask.optInt("delayTime", -1);
            }

            if (jsonSwitch.has("transceiverLocalTask") && jsonConfig.has("taskLocalTaskConfig")) {
                JSONObject jLocalTask = jsonConfig.getJSONObject("taskLocalTaskConfig");
                JSONArray jtmpArray = jLocalTask.getJSONArray("func");
                for (int i = 0; i < jtmpArray.length(); i++) {
                    String funcName = jtmpArray.getString(i);
                    localTaskFuncList.add(funcName);
                }
            }

            if (jsonSwitch.has("transceiverLocalMonitor") && jsonConfig.has("taskLocalMonitorConfig")) {
                JSONObject jLocalMonitor = jsonConfig.getJSONObject("taskLocalMonitorConfig");
                JSONArray monitorArray = jLocalMonitor.getJSONArray("func");
                for (int i = 0; i < monitorArray.length(); i++) {
                    String funcName = monitorArray.getString(i);
                    localMonitorFuncList.add(funcName);
                }
            }
            //获取icmp参数配置开关
            if (jsonSwitch.has("transceiverIcmpParams") && jsonConfig.has("icmpConfig")) {
                JSONObject jIcmp = jsonConfig.getJSONObject("icmpConfig");
                // As with QoS, the flag requires the switch value and a successful parse, which
                // fails only on a JSONException inside IcmpConfig.
                transceiverIcmpParams = jsonSwitch.getBoolean("transceiverIcmpParams") && icmpConfig.parseJson(jIcmp);
            }
            //获取事件上报配置
            if (jsonConfig.has(EventReportConfig.KEY)) {
                final JSONObject jEventReportConfig = jsonConfig.getJSONObject(EventReportConfig.KEY);
                eventReportConfig.parse(jEventReportConfig);
            }

            return true;
        } catch (JSONException exception) {
            LogUtil.e("TGPATask", exception.toString());
            return false;
        }
    }

    //取出SDK总开关
    public boolean getSDKAvailable() {
        return transceiver;
    }

    //取出SDK任务总开关
    public boolean getTaskAvailable() {
        // Sub-switches never act alone: transceiverTask true with transceiver false still yields
        // false.
        return transceiver && transceiverTask;
    }

    //取出SDK的SignalPipe通讯开关
    public boolean getSignalpipeAvailable() {
        return transceiver && transceiverSignalpipe;
    }

    //取出本地任务的开关
    public boolean getLocalTaskAvailable() {
        return transceiver && transceiverLocalTask;
    }
    public boolean getLocalTapdAvailable(){
        return transceiverLocalTapd;
    }
    public boolean getLocalTaskShowToastAvailable(){
        // Needs three flags: the master switch, the local task switch and the toast switch itself.
        return transceiver && transceiverLocalTask && transceiverLocalTaskShowToast;
    }
    //取出本地监控的开关
    public boolean getLocalMonitorAvailable() {
        return transceiver && transceiverLocalMonitor;
    }

    public boolean getNetChangeAvailable() {
        return transceiver && transceiverNetChange;
    }

    public boolean getLocationAvailable() {
        return transceiver && transceiverLocation;
    }

    public boolean getStationAvailable() {
        return transceiver && transceiverStation;
    }

    public boolean getDbmAvailable() {
        return transceiver && transceiverDbm;
    }

    public boolean getWifiAvailable() {
        return transceiver && transceiverWifi;
    }

    public boolean getTaskCacheAvailable() {
        return transceiver && transceiverTaskCache;
    }
    public long getTaskStorageTime() {
        // Returned as parsed, whether or not the cache switch is on.
        return taskStorageTime;
    }

    //取出下载上报的任务功能配置
    public ArrayList<String> getReleaseTaskFuncList() {
        // Returns the internal list itself, so a caller's changes are seen by this object; the
        // other two list getters behave the same way.
        return this.releaseTaskFuncList;
    }
    //取出本地监控任务的列表
    public ArrayList<String> getLocalMonitorFuncList() {
        return this.localMonitorFuncList;
    }

    public ArrayList<String> getLocalTaskFuncList() {
        return this.localTaskFuncList;
    }
    public int getDelayStartTime() {
        return delayStartTime;
    }

    public boolean getQosAvailable() {
        return transceiver && transceiverQos;
    }

    public boolean getSamplingEventReport() {
        // Unlike most switches, this one is not combined with the master switch.
        return samplingEventReport;
    }


    //取出QOS功能配置参数
    public QosConfig getQosConfig() {
        // Returns null unless both the master and QoS flags are set, so callers must check for
        // null; the ICMP getter below follows the same rule.
        if (transceiver && transceiverQos) {
            return qosCfg;
        } else {
            return null;
        }
    }

    //取出ICMP参数
    public IcmpConfig getIcmpConfig() {
        if (transceiver && transceiverIcmpParams) {
            return icmpConfig;
        } else {
            return null;
        }
    }

    public EventReportConfig getEventReportConfig() {
        // Always returns the object, parsed or not; an unparsed one has an empty key set and an
        // empty map.
        return eventReportConfig;
    }
}
