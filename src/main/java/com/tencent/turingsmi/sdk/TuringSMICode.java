/*
 * Integer result codes: zero for success, 201 for RET_NO_HANDLE, and error codes counted up from
 * CODE_INIT, so each is 100 plus an offset; for example ERR_SAMPLE_NONE is 107.
 */
package com.tencent.turingsmi.sdk;

public class TuringSMICode {
    public static final int CODE_SUCCESS = 0;
    public static final int RET_NO_HANDLE = 201;

    public static final int CODE_INIT = 100;
    public static final int ERR_SENSORS = CODE_INIT + 1;
    public static final int ERR_MONITOR_ACTIVITY = CODE_INIT + 2;
    public static final int ERR_MONITOR_VIEW = CODE_INIT + 3;
    public static final int ERR_CONTEXT = CODE_INIT + 4;
    public static final int ERR_SAMPLE_TIMEOUT = CODE_INIT + 5;
    public static final int ERR_SAMPLE_SIZE = CODE_INIT + 6;
    public static final int ERR_SAMPLE_NONE = CODE_INIT + 7;
    public static final int ERR_REQUEST_NONE = CODE_INIT + 8;
}
