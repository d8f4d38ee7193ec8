/*
 * Maps each outcome of the tool's operations to a fixed integer code, grouped by the hundreds
 * digit. Negatives and zero are generic results, 1xx covers task and configuration parameters, 2xx
 * HTTP, 3xx authorization and runtime permissions, 4xx app state, 5xx response parsing, 6xx
 * processes and network support, 7xx local tasks, 8xx system and reporter errors, and 9xx
 * self-checks. Codes go out as an int or a string and come back to constants through a reverse
 * lookup.
 */
package com.belmeno.tgpatask.transceivertool.constant;

/**
 * 各功能的错误码定义，并添加相应注释
 */
public enum ErrorCode {
    // 通用类失败
    NO_CALLBACK(-2),
    FAILED(-1),

    // 通用类成功
    SUCCESS(0),

    // 任务参数错误
    ERROR_PARAM_TASK_INVALID(101),
    ERROR_PARAM_REQ_INVALID(102),

    // 配置错误
    ERROR_CONFIG_FUNC_CLOSE(103),
    ERROR_CONFIG_PARAM_INVALID(104),

    // http请求超时错误
    ERROR_HTTP_TIMEOUT(201),
    ERROR_HTTP_CONNECT_TIMEOUT(202),
    ERROR_HTTP_READ_TIMEOUT(204),
    ERROR_HTTP_UPLOAD_TIMEOUT(205),
    // http接口回包错误
    ERROR_HTTP_RESP_NULL(206),
    ERROR_HTTP_RESP_INVALID(207),
    ERROR_HTTP_RESP_ERROR(208),

    // 鉴权失败
    ERROR_AUTH_CC(301),
    ERROR_AUTH_COS(302),

    // 运行环境鉴权错误
    ERROR_AUTH_EXTERNAL_STORAGE(303),
    ERROR_AUTH_READ_FILE(304),
    ERROR_AUTH_WRITE_FILE(305),
    ERROR_PRIVATE_FILE(306),

    // 鉴权过程解密错误
    ERROR_AUTH_DECRYPT(307),

    // app后台状态不支持执行任务
    ERROR_STATUS_UNSUPPORT(401),

    //http接口数据解析错误
    ERROR_DATA_DNS_PARSE(501),
    ERROR_DATA_INIT_PARSE(502),
    ERROR_DATA_UPLOAD_PARSE(503),
    ERROR_DATA_INIT_INVALID(504),

    // 命令行及子进程错误
    ERROR_PROCESS_NO_CMD(600),
    ERROR_PROCESS_EXECUTE_TIMEOUT(601),
    ERROR_PROCESS_EXECUTE_READ(602),
    ERROR_PROCESS_EXECUTE_PARSE(603),

    // 网络栈不支持
    ERROR_NETSTACK_UNSUPPORT(604),
    // 网络环境不支持
    ERROR_NETENV_UNSUPPORT(605),

    // 本地任务执行错误
    ERROR_TASK_OVER_MAXIMUM(700),
    ERROR_TASK_FAIL_UNKNOWN(701),


    // 环境系统类错误
    ERROR_SYSTEM_STORAGE(800),
    ERROR_SYSTEM_NO_FILE(801),
    ERROR_SYSTEM_FILE_SIZE(802),
    ERROR_SYSTEM_IO(803),
    ERROR_SYSTEM_FILELIST_EMPTY(804),
    ERROR_SYSTEM_COMPRESS(805),
    ERROR_OSVERSION_UNSUPPORT(806),
    ERROR_REPORTER_UNAVAIL(807),
    ERROR_REPORTER_EXE_FAIL(808),
    ERROR_REPORTER_METHOD_UNSUPPORT(809),
    // 业务自检类错误
    ERROR_DETECT_TIMEOUT(901),
    ERROR_NETWORK_EXCEPTION(902),
    ERROR_IP_NOT_IN_WHITELIST(903);

    /**
     * No two constants share a value, so the reverse lookup finds at most one match.
     */
    private int key;

    ErrorCode(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }

    public String getKeyStr() {
        return String.valueOf(key);
    }

    /**
     * Scans values() in declaration order. A code that no constant carries, such as 203, falls
     * back to FAILED (-1) instead of null, while 204 resolves to ERROR_HTTP_READ_TIMEOUT.
     */
    public static ErrorCode getByCode(int errcode) {
        for (ErrorCode errno : ErrorCode.values()) {
            if (errno.getKey() == errcode) {
                return errno;
            }
        }
        return ErrorCode.FAILED;
    }
}
