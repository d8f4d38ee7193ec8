/*
 * Shared constants for reporting: report path suffixes, manifest keys, cache folder and preference
 * names, quality-control keys, activity lifecycle codes and GPU config keys. Some values are built
 * from others, so changing a prefix or suffix also changes the keys derived from it. All are
 * compile-time constants, which means callers hold copies of the values, and callers built against
 * an older set keep the old values until they are rebuilt.
 */
package com.tencent.gcloud.gpm.apm;

public class Constant {
    /**
     * Three path suffixes, one per report kind: file, binary perf and networking.
     */
    public static final String PERFSIGHT_REPORT_FILE_PATH = "/apmApi/android/file";
    public static final String PERFSIGHT_REPORT_BIN_PATH = "/apmApi/android/perf";
    public static final String PERFSIGHT_REPORT_NET_PATH = "/apmApi/android/networking";

    public static final String PERFSIGHT_REPORT_URL_MANIFEST = "PERFSIGHT.REPORT_URL";
    public static final String PERFSIGHT_REPORT_URL_BASE64 = "aHR0cHM6Ly9hbmRyb2lkLnBlcmZzaWdodC5xcS5jb20=";

    public static final int MAX_NESTED_TAG = 8;
    /**
     * Two distinct codes for the source of server time.
     */
    public static final int SERVER_TIME_BY_NETWORK = 2;
    public static final int SERVER_TIME_BY_API = 1;
    /**
     * Sentinel values meaning "unavailable": "N/A" for strings and -1 for ints.
     */
    public static final String STR_ERROR = "N/A";
    public static final int INT_ERROR = -1;

    /**
     * Two distinct codes for how a battery reading was obtained.
     */
    public static final int BATTREY_INFO_TYPE_NOTIFICATION = 1;
    public static final int BATTREY_INFO_TYPE_MANUAL = 2;

    //应用和设备网络监听
    public static final int NETWORK_APP = 1;  // 应用网络
    public static final int NETWORK_DEVICE = 2; // 设备网络

    //文件上报的缓存文件夹名字
    public static final String PERFSIGHT_PERF_FILE = "perfsight_report";
    public static final String PERFSIGHT_BIN_FILE = "perfsight_bin_report";
    public static final String PERFSIGHT_CUSTOM_REPORT_FILE = "perfsight_file_report";

    //QCC
    public static final String APM_QCC_WORKING = "apm_qcc";
    public static final String APM_QCC_FILENAME_PRE_DOWNLOAD = "apm_qcc_preonce";
    public static final String APM_QCC_FILENAME_PRE_DOWNLOAD_CACHE = "apm_qcc_preonce_cache";
    public static final String APM_QCC_FINAL_FALLBACK = "apm_qcc_finally";


    //QCC cdn
    public static final String QCC_CDN_URL_DOM_BASE64 = "aHR0cHM6Ly9jZG4ud2V0ZXN0LnFxLmNvbS9jdWJlL2NvbS9hcG1jYy8=";
    public static final String QCC_PREPUB_CDN_URL_DOM_BASE64 = "aHR0cHM6Ly9jZG4ud2V0ZXN0LnFxLmNvbS9jdWJlL2NvbS9hcG1jYy9QUkVfUFVCXw==";
    public static final String QCC_CDN_URL_OVERSEA_BASE64 = "aHR0cHM6Ly9jZG4ud2V0ZXN0Lm5ldC9jdWJlL2NvbS9hcG1jYy8=";
    public static final String QCC_PREPUB_CDN_URL_OVERSEA_BASE64 = "aHR0cHM6Ly9jZG4ud2V0ZXN0Lm5ldC9jdWJlL2NvbS9hcG1jYy9QUkVfUFVCXw==";

    //Quality Control
    public static final int CC_MAX_SEED_VALUE = 10000; //样本中最大的种子数值，注意修改时要考虑seed的长度等因素
    /**
     * Prefix for quality-control keys; QCC_PRE_PUB below is built from it.
     */
    public static final String QUALITY_CONTROL_PREFIX = "QCC_";//quality control,前缀
    public static final String APM_QCC_GRAY_KEY = "qcc_gray";//标志自己是hit灰度还是miss灰度

    //用户名
    public static final String APM_USER_NAME_KEY = "apm_user_name";
    /**
     * "QCC_" + "PRE_PUB" gives "QCC_PRE_PUB".
     */
    public static final String QCC_PRE_PUB = QUALITY_CONTROL_PREFIX + "PRE_PUB";
    /**
     * Fallback user name used when none is stored under APM_USER_NAME_KEY.
     */
    public static final String APM_USERNAME_DEFAULT_VALUE = "APM_HN";

    // qcc version
    public static final String QCC_CACHE_FILE_SP = "apm_qcc_cache_sp";
    /**
     * Key, inside the QCC_CACHE_FILE_SP preference file, that holds the cached qcc version.
     */
    public static final String QCC_CACHE_VERSION_KEY = "apm_qcc_cache_version";

    /**
     * The codes run in declaration order, except that STOPPED is 6, after DESTROYED, so test them
     * for equality and never by order.
     */
    public static final int ACTIVITY_CREATED = 1;
    public static final int ACTIVITY_START = 2;
    public static final int ACTIVITY_RESUMED = 3;
    public static final int ACTIVITY_PAUSED = 4;
    public static final int ACTIVITY_DESTROYED = 5;
    public static final int ACTIVITY_STOPPED = 6;

    public static final String APM_CFG_GPU_VENDOR = "gpuvendor";
    public static final String APM_CFG_GPU_VERSION = "gpuversion";
    public static final String APM_CFG_GPU_RENDERER = "gpurender";
    /**
     * Placeholder stored when a GPU vendor, version or renderer value is not available.
     */
    public static final String APM_CFG_GPU_NA = "NA";
    /**
     * Absolute device path under /data/local/tmp.
     */
    public static final String APM_GPU_FILE = "/data/local/tmp/__apm_gpu";
    public static final String APM_T_MODE = "__apmtmode";
    public static final String APM_STANDALONE_CC = "apm_standalone_cc";
    public static final String APM_STANDALONE_CC_HTTP = "apm_standalone_cc_http";
    public static final String APM_STANDALONE_CC_MANIFEST = "PERFSIGHT.CC_URL";
    public static final String APM_STANDALONE_SUFFIX = "_new";
    /**
     * "_new" + "_json" gives "_new_json"; changing APM_STANDALONE_SUFFIX changes both constants.
     */
    public static final String APM_STANDALONE_SUFFIX_JSON = APM_STANDALONE_SUFFIX + "_json";
    /**
     * 用于轻量级version check做debug时，版本强制匹配
     */
    public static final String APM_CFG_VERSION_CHECK = "apm_version_check";
    /**
     * Double-underscore keys like APM_T_MODE, one for each cc test mode: pre and local.
     */
    public static final String CC_STANDALONE_TEST_PRE = "__apm_cc_pre";
    public static final String CC_STANDALONE_TEST_LOCAL = "__apm_cc_local";
}
