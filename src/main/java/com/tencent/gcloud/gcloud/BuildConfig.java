package com.tencent.gcloud.gcloud;

/**
 * Automatically generated file. DO NOT MODIFY
 */
final public class BuildConfig {
    public static final String LIBRARY_PACKAGE_NAME = "com.tencent.gcloud.gcloud";
    public static final boolean DEBUG = false;
    public static final String BUILD_TYPE = "release";
    public static final String GCLOUD_VERSION_DETAIL = "2.18.08.gcloud-dev-v2.18.8.42908b99";
}
