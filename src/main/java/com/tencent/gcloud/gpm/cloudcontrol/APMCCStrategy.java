/*
 * Holds the APM module's on/off switches and collection intervals and answers feature queries from
 * them. The constructor passes the new object to the native helper. In debug mode it then logs
 * every declared field with its value, and in every mode it logs three of the intervals.
 * isFeatureEnabled maps each feature string to one switch or to a fixed true or false. For step
 * events it instead combines the config switch with a flag that only enableApmStepEvent sets.
 * Feature names that are not listed are logged as errors and reported as disabled.
 */
package com.tencent.gcloud.gpm.cloudcontrol;

import android.content.Context;

import com.tencent.gcloud.gpm.jni.GPMNativeHelper;
import com.tencent.gcloud.gpm.template.CCStrategyTemplate;
import com.tencent.gcloud.gpm.utils.GPMLogger;

import java.lang.reflect.Field;

public class APMCCStrategy extends CCStrategyTemplate {

    // region cfg
    private boolean mEnabledModule        = false;

    /**
     * Every switch starts false. The only Java methods here that change a switch are
     * enableApmStepEvent and resetEnabledQualcommGfx, so each other switch keeps its initial value
     * unless it is set some other way.
     */
    private boolean mEnabledInitFunc            = false;
    private boolean mEnabledLevelFunc           = false;
    private boolean mEnabledDCLSFunc            = false;
    private boolean mEnabledDyeingEventFunc     = false;
    private boolean mEnabledStepEventFunc       = false;
    private boolean mEnabledPostValueXXFunc     = false;
    private boolean mEnabledTagFunc             = false;
    private boolean mEnabledExtTagFunc          = false;
    private boolean mEnabledPostFrameFunc       = false;
    private boolean mEnabledDebugModeFunc       = false;
    private boolean mEnabledExternalFlashFunc   = false;

    // collect app lifecycle
    private boolean mEnabledLifeCycle           = false;
    // collect system broadcast (net/battery...)
    private boolean mEnabledBroadcastReceiver   = false;
    // collect launch msg
    private boolean mEnabledLaunchMsg           = false;
    // enable local settle
    private boolean mEnableLocalSettle          = false;
    // open x86 collection
    private boolean mExnableArchx86             = false;
    // low memory state report
    private boolean mEnabledLowMemStateReport   = false;
    // enable process Alive Monitor
    private boolean mEnabledProcessAliveMonitor = false;
    // THERMAL_STATUS_CHANGE alone report
    private boolean mEnabledThermalStatusChange = false;
    // QualcommGFX data collect
    private boolean mEnabledQualcommGfx         = false;
    // Jank custom event report
    private boolean mEnableJankStackTrace       = false;
    // report battery energy data
    private boolean mEnabledBatteryEnergy       = false;
    // battery save mode switch
    private boolean mEnabledBatterySaveMode     = false;

    private boolean mEnabledDisplayListener     = false;

    private boolean mEnabledExitInfo            = false;

    /**
     * Set only by enableApmStepEvent; POST_STEP_EVENT needs both this flag and
     * mEnabledStepEventFunc to be true.
     */
    private boolean mEnableStepEventFuncByApi = false;
    // endregion

    // region intervals
    private int mPssIntervals       = 8;
    /**
     * These values and mPssIntervals above are returned unchanged by their getters. With the
     * defaults, the constructor's info log reads "intervals:  8 2 1  ", because only the first
     * three intervals are printed.
     */
    private int mBatteryIntervals   = 2;
    private int mNetTrafficIntervals= 1;
    private int mOomMemFactorIntervals = 2;
    private int mFreshRateIntervals = 10;
    private int mScanInterval       = 10;
    // endregion



    public APMCCStrategy(boolean isDebug, Context context) {
        super();
        // The native helper gets this object before the debug dump runs, so the logged values are
        // whatever the fields hold after that call.
        GPMNativeHelper.initNativeCCStrategy(this);
        if (isDebug) {
            // getDeclaredFields includes private fields, and reading them from code inside this
            // class needs no setAccessible. Each primitive value is boxed, so toString always has
            // an object to call.
            Field[] fields = APMCCStrategy.class.getDeclaredFields();
            if (null != fields) {
                for (Field field : fields) {
                    try {
                        GPMLogger.d("CC VLAUE: " + field.getName() + "  " + field.get(this).toString());
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        GPMLogger.i(String.format("intervals:  %d %d %d  ", mPssIntervals,  mBatteryIntervals, mNetTrafficIntervals));
    }

    @Override
    public boolean checkModuleEnabled() {
        return mEnabledModule;
    }

    public void enableApmStepEvent() {
        mEnableStepEventFuncByApi = true;
    }

    /**
     * feature must not be null, because a switch on a null String throws NullPointerException.
     * Several labels fall through to one result; for example, all three level-marking names read
     * mEnabledLevelFunc.
     */
    @Override
    public boolean isFeatureEnabled(String feature) {
        switch (feature) {
            // init
            case "INIT": {
                return mEnabledInitFunc;
            }
            case "TAG_FUNC": {
                return mEnabledTagFunc;
            }
            case "EXT_TAG_FUNC": {
                return mEnabledExtTagFunc;
            }
            case "ENABLED_DEBUG_MODE": {
                return mEnabledDebugModeFunc;
            }
            case "MARK_LEVEL_LOAD":
            case "MARK_LEVEL_FIN":
            case "MARK_LEVEL_LOAD_COMPLETED":{
                return mEnabledLevelFunc;
            }
            // apm common feature
            case "LIFECYCLE": {
                return mEnabledLifeCycle;
            }
            case "BOARDCAST_RECEIVER": {
                return mEnabledBroadcastReceiver;
            }

            // dclLog
            case "CHECK_DECLS_BY_QCC":
            case "FEATURE_CHECK_DECLS_BY_STRING":
            case "CHECK_DECLS_BY_QCC_SYNC": {
                return mEnabledDCLSFunc;
            }
            // dyeing event report
            case "POST_EVENT": {
                return mEnabledDyeingEventFunc;
            }
            // step event report
            case "POST_STEP_EVENT": {
                // Non-short-circuit & on two booleans gives true only when both are true. For
                // example, with the config switch true and the API flag false the result is false
                // until enableApmStepEvent runs.
                return mEnabledStepEventFunc & mEnableStepEventFuncByApi;
            }
            // n-num data report
            case "POST_VALUE_XX": {
                return mEnabledPostValueXXFunc;
            }
            // frame drop
            case "POST_FRAME": {
                return mEnabledPostFrameFunc;
            }
            // launch msg report
            case "LAUNCH_MSG": {
                return mEnabledLaunchMsg;
            }
            // local settle
            case "LOCAL_SETTLE": {
                return mEnableLocalSettle;
            }
            // native x86 collection
            case "X86_OPEN_COLLECT": {
                return mExnableArchx86;
            }
            // detect when in timeout
            case "DETECH_IN_TIMEOUT": {
                // These results ignore all fields: this case and SET_SERVERINFO always return
                // false, and the labels from DEF_DCLS to POST_TRACK_STATE always return true.
                return false;
            }
            // dynamic server
            case "SET_SERVERINFO": {
                return false;
            }
            // DEF_DCLS and SET_VERSION_IDEN fall through to the SET_OPENID case, so all three
            // return true.
            case "DEF_DCLS":
            case "SET_VERSION_IDEN":
            // token
            case "SET_OPENID": {
                return true;
            }
            case "SET_QUALITY": {
                return true;
            }
            case "POST_NETWORK_LATENCY":
            case "POST_TRACK_STATE": {
                return true;
            }

            case "EXTERNAL_FLASH": {
                return mEnabledExternalFlashFunc;
            }
            // low memory report
            case "LOW_MEM_STATE_REPORT": {
                return mEnabledLowMemStateReport;
            }
            // process alive monitor
            case "PROCESS_ALIVE_MONITOR": {
                return mEnabledProcessAliveMonitor;
            }
            // thermal status
            case "THERMAL_STATUS_CHANGE": {
                return mEnabledThermalStatusChange;
            }
            // qualcomm
            case "QUALCOMM_GFX": {
                return mEnabledQualcommGfx;
            }
            // trace thread
            case "TRACE_THREAD": {
                return mEnableJankStackTrace;
            }
            // battery energy
            case "BATTERY_ENERGY": {
                return mEnabledBatteryEnergy;
            }
            // battery save mode
            case "BATTERY_SAVE_MODE": {
                return mEnabledBatterySaveMode;
            }
            case "DISPLAY_LISTENER": {
                return mEnabledDisplayListener;
            }
            case "FEATURE_EXIT_INFO":{
                return  mEnabledExitInfo;
            }
        }
        // Reached only when no case matches; the name is logged as an error and treated as
        // disabled.
        GPMLogger.e("cannot find target rule: " + feature);
        return false;
    }

    public int getPssIntervals() {
        return mPssIntervals;
    }

    public int getBatteryIntervals() {
        return mBatteryIntervals;
    }

    public int getNetTrafficIntervals() {
        return mNetTrafficIntervals;
    }

    public int getOomMemFactorIntervals() {
        return mOomMemFactorIntervals;
    }

    public int getFreshRateIntervals() {
        return mFreshRateIntervals;
    }

    public void resetEnabledQualcommGfx(boolean enabled) {

        // Can only turn the switch off or leave it as it is: true & false gives false, and false &
        // true stays false, so a disabled value is never turned back on here.
        this.mEnabledQualcommGfx = enabled & this.mEnabledQualcommGfx;
    }

    /**
     * Returns mScanInterval, which is 10 unless it is changed.
     */
    public int getWifiScanInterval() {return mScanInterval;}
}
