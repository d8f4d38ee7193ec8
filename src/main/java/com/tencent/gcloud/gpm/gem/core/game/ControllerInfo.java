/*
 * Holds the control settings used for data collection: on/off switches, sampling cycles in ms,
 * thresholds and a server ip and port. get() fills the object from the remote strategy template
 * when its errno is 0, and then caches those values in the SharedPreferences file
 * "tri_gem_control_sp". When the remote errno is not 0, it loads the cached values instead. When
 * the cache is also missing or has a non-zero errno, the field defaults below remain. Every path
 * through get() ends by raising frequency, fps_cycle and cpu_cycle to at least MIN_CYCLE_MILLS.
 * mControlSource records which source won: 0 for remote, 1 for local cache, -1 for defaults.
 */
package com.tencent.gcloud.gpm.gem.core.game;

import static java.lang.Math.max;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.gcloud.gpm.template.CCStrategyTemplate;
import com.tencent.gcloud.gpm.utils.GPMLogger;

/**
 * 为专门处理控制通道信息的类
 */
public class ControllerInfo {

    /**
     * Only 0 marks a valid configuration. The default of 1 makes a missing errno count as failure,
     * both remotely and in the cache.
     */
    int errCode = 1;
    String errMsg = "useDefaultValue";
    String sip = "";
    int sport = 17000;
    int fps = 1;
    int ping = 0;
    int cpu = 1;
    int mem = 1;
    int battery = 1;
    int netflow = 1;
    int frequency = 2000;
    /**
     * Several fields are public, so other code can read or overwrite them after get() returns.
     */
    public int fcntx0 = 20;
    int pcntx00 = 200;
    public int lfps1 = 5;
    public int lfps2 = 8;
    public int lfps3 = 15;
    int wifi = 1;
    /**
     * Cycle values are in ms and are compared against MIN_CYCLE_MILLS (1000).
     */
    int fps_cycle = 5 * 1000;
    int cpu_cycle = 5 * 1000;
    int signal_cycle = 5 * 1000;
    String speedlist = "useDefaultValue";
    int mBatteryCycle = 30 * 1000;
    /**
     * Starts as the default marker and is changed only by a successful remote fetch or cache load.
     */
    int mControlSource = CONTROL_FROM_DEFAULT_VALUE;

    /**
     * Used only by get(), so each call starts from the field defaults above.
     */
    private ControllerInfo() {
        // do nothing
    }

    /**
     * 构造方法
     */
    public ControllerInfo(int errno, String errmsg, String sip, int sport,
            int fps, int ping, int cpu, int mem, int battery,
            int netflow, int frequency, int fcntx0, int pcntx00,
            int lfps1, int lfps2, int lfps3, int wifi,
            int fps_cycle, int cpu_cycle, int signal_cycle, String speedlist
    ) {
        this.errCode = errno;
        this.errMsg = errmsg;
        this.sip = sip;
        this.sport = sport;
        this.fps = fps;
        this.ping = ping;
        this.cpu = cpu;
        this.mem = mem;
        this.battery = battery;
        this.netflow = netflow;
        // This constructor raises frequency and all three cycles, including signal_cycle, to at
        // least 1000 ms. For example, 500 becomes 1000 and 3000 is kept.
        this.frequency = max(frequency, MIN_CYCLE_MILLS);
        this.fcntx0 = fcntx0;
        this.pcntx00 = pcntx00;
        this.lfps1 = lfps1;
        this.lfps2 = lfps2;
        this.lfps3 = lfps3;
        this.wifi = wifi;
        this.fps_cycle = max(fps_cycle, MIN_CYCLE_MILLS);
        this.cpu_cycle = max(cpu_cycle, MIN_CYCLE_MILLS);
        this.signal_cycle = max(signal_cycle, MIN_CYCLE_MILLS);
        this.speedlist = speedlist;
    }

    /**
     * Call order is: remote fetch, then either a cache save or a cache load, then clamping.
     * Clamping comes last, so it applies to whichever source won.
     */
    public static ControllerInfo get(Context context, CCStrategyTemplate ccStrategyTemplate) {
        ControllerInfo controllerInfo = new ControllerInfo();

        // With no template, neither the remote source nor the cache is consulted, and the defaults
        // are returned after clamping.
        if (null == ccStrategyTemplate) {
            GPMLogger.e("GEM strtegy is null");
            limitTheMinCycle(controllerInfo);
            return controllerInfo;
        }

        boolean isValueFromRemoteControl = fetchFromRemoteControl(controllerInfo, ccStrategyTemplate);

        if (isValueFromRemoteControl) {
            // A null context makes the preferences null, so the save is skipped but the remote
            // values are still returned.
            saveToLocalControl(controllerInfo, getGemControlSharedPreferences(context));
        } else {
            // When both sources fail, errCode and errMsg end up as the cached values, or 1 and
            // "useDefaultValue" if nothing is cached. With a null context they stay as the remote
            // values.
            loadFromLocalControl(controllerInfo, getGemControlSharedPreferences(context));
        }

        limitTheMinCycle(controllerInfo);

        return controllerInfo;
    }

    /**
     * Only these three fields are raised. signal_cycle keeps the value it was read with.
     */
    private static void limitTheMinCycle(ControllerInfo controllerInfo) {
        if ((null == controllerInfo)) {
            return;
        }

        controllerInfo.frequency = max(controllerInfo.frequency, MIN_CYCLE_MILLS);

        controllerInfo.fps_cycle = max(controllerInfo.fps_cycle, MIN_CYCLE_MILLS);

        controllerInfo.cpu_cycle = max(controllerInfo.cpu_cycle, MIN_CYCLE_MILLS);
    }

    private static boolean fetchFromRemoteControl(ControllerInfo controllerInfo, CCStrategyTemplate ccStrategyInstance) {
        if ((null == controllerInfo) || (null == ccStrategyInstance)) {
            GPMLogger.w("GEM REMOTE CONTROL ERROR CODE: -400");
            return false;
        }

        // errCode and errMsg are written before the check, so a rejected remote answer still
        // leaves its error code on the object.
        controllerInfo.errCode = ccStrategyInstance.getInt("errno", 1);
        GPMLogger.w("GEM REMOTE CONTROL ERROR CODE: " + controllerInfo.errCode);

        controllerInfo.errMsg = ccStrategyInstance.getString("errmsg", "useDefaultValue", "useDefaultValue");
        if (0 != controllerInfo.errCode) {
            return false;
        }

        controllerInfo.mControlSource = CONTROL_FROM_REMOTE;
        controllerInfo.ping = ccStrategyInstance.getInt("ping", 0);
        // The fallback values match the field initializers, so a key missing from a valid remote
        // answer keeps the same default.
        controllerInfo.frequency = ccStrategyInstance.getInt("frequency", 2 * 1000);
        controllerInfo.pcntx00 = ccStrategyInstance.getInt("pcntx00", 200);
        controllerInfo.sip = ccStrategyInstance.getString("sip", "", "");
        controllerInfo.sport = ccStrategyInstance.getInt("sport", 17000);
        controllerInfo.fps = ccStrategyInstance.getInt("fps", 1);
        controllerInfo.fps_cycle = ccStrategyInstance.getInt("fps_cycle", 5 * 1000);
        controllerInfo.lfps1 = ccStrategyInstance.getInt("lfps1", 5);
        controllerInfo.lfps2 = ccStrategyInstance.getInt("lfps2", 8);
        controllerInfo.lfps3 = ccStrategyInstance.getInt("lfps3", 15);
        controllerInfo.cpu = ccStrategyInstance.getInt("cpu", 1);
        controllerInfo.mem = ccStrategyInstance.getInt("mem", 1);
        controllerInfo.cpu_cycle = ccStrategyInstance.getInt("cpu_cycle", 5 * 1000);
        controllerInfo.wifi = ccStrategyInstance.getInt("wifi", 1);
        controllerInfo.signal_cycle = ccStrategyInstance.getInt("signal_cycle", 5 * 1000);
        controllerInfo.battery = ccStrategyInstance.getInt("battery", 1);
        controllerInfo.netflow = ccStrategyInstance.getInt("netflow", 1);
        controllerInfo.fcntx0 = ccStrategyInstance.getInt("fcntx0", 20);
        controllerInfo.speedlist = ccStrategyInstance.getString("speedlist", "useDefaultValue", "useDefaultValue");
        return true;
    }

    private static SharedPreferences getGemControlSharedPreferences(Context context) {
        if (null != context) {
            // MODE_PRIVATE keeps the file readable only by this app.
            return context.getSharedPreferences("tri_gem_control_sp",
                    Context.MODE_PRIVATE);
        } else {
            GPMLogger.e("getGemControlSharedPreferences error for context is null");
            return null;
        }
    }

    private static void saveToLocalControl(ControllerInfo controllerInfo, SharedPreferences controlSharedPreferences) {
        if ((null == controllerInfo) || (null == controlSharedPreferences)) {
            return;
        }

        SharedPreferences.Editor editor = controlSharedPreferences.edit();
        // The errno written here is always 0, because saving follows only a successful fetch, so a
        // later load will accept the cache. Values are stored before clamping, which means the
        // cache holds the raw remote numbers and they are clamped again after loading.
        editor.putInt("errno", controllerInfo.errCode);
        editor.putString("errmsg", controllerInfo.errMsg);
        editor.putInt("ping", controllerInfo.ping);
        editor.putInt("frequency", controllerInfo.frequency);
        editor.putInt("pcntx00", controllerInfo.pcntx00);
        editor.putString("sip", controllerInfo.sip);
        editor.putInt("sport", controllerInfo.sport);
        editor.putInt("fps", controllerInfo.fps);
        editor.putInt("fps_cycle", controllerInfo.fps_cycle);
        editor.putInt("lfps1", controllerInfo.lfps1);
        editor.putInt("lfps2", controllerInfo.lfps2);
        editor.putInt("lfps3", controllerInfo.lfps3);
        editor.putInt("cpu", controllerInfo.cpu);
        editor.putInt("mem", controllerInfo.mem);
        editor.putInt("cpu_cycle", controllerInfo.cpu_cycle);
        editor.putInt("wifi", controllerInfo.wifi);
        editor.putInt("signal_cycle", controllerInfo.signal_cycle);
        editor.putInt("battery", controllerInfo.battery);
        editor.putInt("netflow", controllerInfo.netflow);
        editor.putInt("fcntx0", controllerInfo.fcntx0);
        editor.putString("speedlist", controllerInfo.speedlist);
        // apply() writes in the background without reporting success. A get() in the same process
        // does not depend on it, because it reads the remote values directly.
        editor.apply();
    }

    /**
     * get() ignores the return value, since the object's fields already reflect the outcome.
     */
    private static boolean loadFromLocalControl(ControllerInfo controllerInfo, SharedPreferences controlSharedPreferences) {
        if ((null == controllerInfo) || (null == controlSharedPreferences)) {
            return false;
        }

        // With nothing cached, errno reads as 1, the method returns false, and the object keeps
        // its defaults and the default source marker.
        controllerInfo.errCode = controlSharedPreferences.getInt("errno", 1);
        GPMLogger.w("GEM LOCAL CONTROL ERROR CODE: " + controllerInfo.errCode);

        controllerInfo.errMsg = controlSharedPreferences.getString("errmsg", "useDefaultValue");
        if (0 != controllerInfo.errCode) {
            return false;
        }

        controllerInfo.mControlSource = CONTROL_FROM_LOCAL;
        controllerInfo.ping = controlSharedPreferences.getInt("ping", 0);
        controllerInfo.frequency = controlSharedPreferences.getInt("frequency", 2 * 1000);
        controllerInfo.pcntx00 = controlSharedPreferences.getInt("pcntx00", 200);
        controllerInfo.sip = controlSharedPreferences.getString("sip", "");
        controllerInfo.sport = controlSharedPreferences.getInt("sport", 17000);
        controllerInfo.fps = controlSharedPreferences.getInt("fps", 1);
        controllerInfo.fps_cycle = controlSharedPreferences.getInt("fps_cycle", 5 * 1000);
        controllerInfo.lfps1 = controlSharedPreferences.getInt("lfps1", 5);
        controllerInfo.lfps2 = controlSharedPreferences.getInt("lfps2", 8);
        controllerInfo.lfps3 = controlSharedPreferences.getInt("lfps3", 15);
        controllerInfo.cpu = controlSharedPreferences.getInt("cpu", 1);
        controllerInfo.mem = controlSharedPreferences.getInt("mem", 1);
        controllerInfo.cpu_cycle = controlSharedPreferences.getInt("cpu_cycle", 5 * 1000);
        controllerInfo.wifi = controlSharedPreferences.getInt("wifi", 1);
        controllerInfo.signal_cycle = controlSharedPreferences.getInt("signal_cycle", 5 * 1000);
        controllerInfo.battery = controlSharedPreferences.getInt("battery", 1);
        controllerInfo.netflow = controlSharedPreferences.getInt("netflow", 1);
        controllerInfo.fcntx0 = controlSharedPreferences.getInt("fcntx0", 20);
        controllerInfo.speedlist = controlSharedPreferences.getString("speedlist", "useDefaultValue");
        return true;
    }

    /**
     * mControlSource is printed under the label "isCache". Its values are 0 for remote, 1 for
     * local and -1 for defaults.
     */
    @Override
    public String toString() {
        return "{" +
                "errno=" + errCode +
                ", errmsg=" + errMsg +
                ", sip=" + sip +
                ", sport=" + sport +
                ", fps=" + fps +
                ", ping=" + ping +
                ", cpu=" + cpu +
                ", mem=" + mem +
                ", battery=" + battery +
                ", netflow=" + netflow +
                ", frequency=" + frequency +
                ", fcntx0=" + fcntx0 +
                ", pcntx00=" + pcntx00 +
                ", lfps1=" + lfps1 +
                ", lfps2=" + lfps2 +
                ", lfps3=" + lfps3 +
                ", wifi=" + wifi +
                ", fps_cycle=" + fps_cycle +
                ", cpu_cycle=" + cpu_cycle +
                ", signal_cycle=" + signal_cycle +
                ", speedlist=" + speedlist +
                ", isCache=" + mControlSource +
                '}';
    }


    private static final int CONTROL_FROM_LOCAL = 1;
    private static final int CONTROL_FROM_REMOTE = 0;
    private static final int CONTROL_FROM_DEFAULT_VALUE = -1;
    /**
     * The floor applied to frequency and the cycle fields. It is public, so other code can read
     * it.
     */
    public static final int MIN_CYCLE_MILLS = 1000;
}
