/*
 * Key names for the APM configuration store and for its app-version entry.
 */
package com.tencent.gcloud.gpm.constants;

public class APMConstant {
    public static final String APM_CFG_NAME = "apm_cfg";

    public static final String APM_CFG_APPVERSION = "APP_VERSION";

}
