package com.tencent.turingsmi.sdk;

public final class BuildConfig {
    public static final boolean TS_DEBUG = false;
    public static final String TS_LC = "CL2LW8R3ZP5JX2MB";
    public static final String TS_PRODUCT_ID = "com.tencent.turingsmi";
    public static final int TS_CHANNEL = 301076;
    public static final boolean TS_INCLUDE_FD = true;
    public static final boolean TS_INCLUDE_STATISTICS = false;
    public static final boolean TS_INCLUDE_RQD = true;
    public static final boolean TS_REQUIRED_FIELD = false;
    public static final long TS_BUILD_NO = 10;
    public static final String TS_BUILD_TIME = "2022-03-31-11-56";
    public static final boolean TS_INCLUDE_POSITION = true;
    public static final String APPLICATION_ID = "com.tencent.turingsmi.sdk";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "withShark";
    public static final int VERSION_CODE = 10;
    public static final String VERSION_NAME = "1.0.8";
}
