/*
 * Base for a module's configuration strategy. Subclasses decide whether the module as a whole and
 * individual features are enabled. The final typed getters look up a key in the native
 * configuration service, passing the caller's default along with it. The FEATURE_ constants are
 * the names meant for isFeatureEnabled. Callers should use the constants rather than retyping the
 * strings, because a value does not always match its constant's name.
 */
package com.tencent.gcloud.gpm.template;

import com.tencent.gcloud.gpm.jni.GPMNativeHelper;

public abstract class CCStrategyTemplate
{
    /**
     * Feature keys are compared as exact strings, so the spelling of each value, not the
     * constant's name, is what an implementation must match.
     */
    public static final String FEATURE_POST_STEP_EVENT = "POST_STEP_EVENT" ;
    public static final String FEATURE_BATTERY_ENERGY = "BATTERY_ENERGY" ;
    public static final String FEATURE_BOARDCAST_RECEIVER = "BOARDCAST_RECEIVER" ;

    public static final String FEATURE_LIFECYCLE = "LIFECYCLE" ;
    public static  final String FEATURE_TRACE_THREAD = "TRACE_THREAD" ;

    public static  final  String FEATURE_SET_SERVERINFO = "SET_SERVERINFO" ;
    public static  final  String FEATURE_DEF_DCLS = "DEF_DCLS" ;
    public static  final  String FEATURE_CHECK_DECLS_BY_QCC = "CHECK_DECLS_BY_QCC" ;
    public static  final  String FEATURE_CHECK_DECLS_BY_QCC_SYNC = "CHECK_DECLS_BY_QCC_SYNC" ;
    /**
     * Unlike most constants here, this value keeps the FEATURE_ prefix, so a key built by dropping
     * the prefix from the name would not match.
     */
    public static  final  String FEATURE_CHECK_DECLS_BY_STRING = "FEATURE_CHECK_DECLS_BY_STRING" ;
    public static  final  String FEATURE_LAUNCHMSG = "LAUNCH_MSG" ;
    public static  final  String FEATURE_SET_VERSION_IDEN = "SET_VERSION_IDEN" ;
    public static  final  String FEATURE_DISPLAY_LISTENER = "DISPLAY_LISTENER" ;
    /**
     * This value also keeps the FEATURE_ prefix.
     */
    public static  final  String FEATURE_EXIT_INFO = "FEATURE_EXIT_INFO" ;
    public static  final  String FEATURE_ENABLED_DEBUG_MODE = "ENABLED_DEBUG_MODE" ;
    public static  final  String FEATURE_PROCESS_ALIVE_MONITOR = "PROCESS_ALIVE_MONITOR" ;
    public static  final  String FEATURE_THERMAL_STATUS_CHANGE = "THERMAL_STATUS_CHANGE" ;

    public static  final  String FEATURE_POST_NETWORK_LATENCY = "POST_NETWORK_LATENCY" ;
    public static  final  String FEATURE_BATTERY_SAVE_MODE = "BATTERY_SAVE_MODE" ;
    public static  final  String FEATURE_SET_OPENID = "SET_OPENID"  ;
    public static  final  String FEATURE_QUALCOMM_GFX = "QUALCOMM_GFX"  ;
    public static  final  String FEATURE_SET_QUALITY = "SET_QUALITY" ;
    public static  final  String FEATURE_INIT = "INIT" ;
    public static  final  String FEATURE_POST_EVENT = "POST_EVENT" ;
    public static  final  String FEATURE_SAVE_FPS  = "SAVE_FPS" ;
    public static  final  String FEATURE_LOCAL_SETTLE = "LOCAL_SETTLE" ;
    public static  final  String FEATURE_POST_FRAME = "POST_FRAME" ;

    public static  final  String FEATURE_TAG_FUNC = "TAG_FUNC" ;
    public static  final  String FEATURE_LOW_MEM_STATE_REPORT = "LOW_MEM_STATE_REPORT" ;

    public static  final  String FEATURE_MARK_LEVEL_FIN  ="MARK_LEVEL_FIN" ;
    public static  final  String FEATURE_MARK_LEVEL_LOAD  ="MARK_LEVEL_LOAD" ;
    public static  final  String FEATURE_MARK_LEVEL_LOAD_COMPLETED  ="MARK_LEVEL_LOAD_COMPLETED" ;

    public static  final  String FEATURE_POST_TRACK_STATE = "POST_TRACK_STATE" ;

    public static  final  String FEATURE_POST_VALUE_XX = "POST_VALUE_XX" ;
    /**
     * The values are spelled exactly as their constants' names without the FEATURE_ prefix.
     */
    public static  final  String FEATURE_X86_OPEN_COLLECT = "X86_OPEN_COLLECT" ;


    public static  final  String FEATURE_EXTERNAL_FLASH = "EXTERNAL_FLASH" ;
    public static  final  String FEATURE_EXT_TAG_FUNC = "EXT_TAG_FUNC" ;

    public static  final  String FEATURE_DETECH_IN_TIMEOUT = "DETECH_IN_TIMEOUT" ;

    /**
     * Implemented by each strategy to report whether its whole module is switched on.
     * Feature-level checks go through isFeatureEnabled.
     */
    public abstract boolean checkModuleEnabled() ;

    /**
     * The getters are final, so a subclass cannot redirect configuration lookups. Each one
     * forwards its key and default straight to the matching native typed lookup.
     */
    public  final int getInt(String key, int defValue)
    {
        return GPMNativeHelper.getIntByCCService(key, defValue) ;
    }

    public  final long getLong(String key, long defValue)
    {
        // The long lookup follows the same pattern as the int lookup above, through its own native
        // call.
        return GPMNativeHelper.getLongByCCService(key, defValue) ;
    }

    public  final double getDouble(String key, double defValue)
    {
        return GPMNativeHelper.getDoubleByCCService(key, defValue) ;
    }

    public  final boolean getBool(String key, boolean defValue)
    {
        return GPMNativeHelper.getBoolByCCService(key, defValue) ;
    }

    public  final String getString(String key, String type, String defValue)
    {
        return GPMNativeHelper.getStringByCCService(key, defValue) ;
    }

    /**
     * featureName is expected to be one of the FEATURE_ constants above.
     */
    public abstract boolean isFeatureEnabled(String featureName) ;
}
