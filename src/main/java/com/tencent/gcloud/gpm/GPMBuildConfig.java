/*
 * Fixed version constants: display name, numeric version code and sub-version code.
 */
package com.tencent.gcloud.gpm;

public final class GPMBuildConfig {
    public static final String VERSION_NAME = "8.3.2.2.2.20";
    public static final int VERSION_CODE = 833;
    public static final int SUB_VERSION_CODE = 20250421;
}
