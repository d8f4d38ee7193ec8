/*
 * Shared names and codes: keys for stored identifiers, the names of the native library and the
 * configuration store, and four integer result codes.
 */
package com.tencent.gcloud.gpm.constants;

public class GPMConstant {
    public static final String TRI_UUID          = "tri_uuid";
    public static final String TRI_UUID_HIGH     = "tri_uuid_high";
    public static final String TRI_UUID_LOW      = "tri_uuid_low";
    public static final String TRI_UUID_STR      = "tri_uuid_str";
    public static final String TRI_UUID_LINKED   = "tri_linked_uuid";

    public static final String GPM_SO_NAME       = "GPM";
    public static final String TRI_CFG_NAME      = "tri_cfg";

    public static final String TRI_GEM_CONTROL_LOCAL_SP_NAME = "tri_gem_control_sp";

    public static final String BUGLU_KEY         = "YOUR_BUGLY_APP_ID";
    public static final String BUGLY_SDK_INFO    = "BuglySdkInfos";

    /**
     * Result codes run from 10001 to 10004, one for each case: repeated init, null context,
     * DISABLED_BY_CC and an exception.
     */
    public static final int DUPLICATE_INIT       = 10001;
    public static final int CONTEXT_IS_NULL      = 10002;
    public static final int DISABLED_BY_CC       = 10003;
    public static final int EXCEPTION_OCCUR      = 10004;

    /**
     * Engine kinds in ordinal order, with none as ordinal 0.
     */
    public enum EngineType {
        none,
        Unity,
        UnReal,
        Cocos2dx
    }
}
