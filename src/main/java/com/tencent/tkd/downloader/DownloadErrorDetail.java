/*
 * Carries a download error as a code plus free-text detail and turns it into readable text.
 * toString labels the code through errToString, which treats 1 to 999 as an HTTP status and
 * otherwise looks the code up in a static table that the class's static initializer fills once.
 * Equality depends on the code alone.
 */
package com.tencent.tkd.downloader;

import android.util.SparseArray;

/**
 * desc: 下载错误详情.
 */
@NotProguard
public class DownloadErrorDetail {

    public final int errCode;
    public final String errMsg;

    /**
     * Lookup from error code to label, filled in the static block below. Codes never put there,
     * such as ERR_NO_NETWORK or ERR_HIJACK, resolve to the default label.
     */
    private static final SparseArray<String> sErrCodeMsgMap = new SparseArray<>();
    private static String errToString(int errCode) {
        // 正数且小于1000的为HTTP状态码
        if (errCode > 0 && errCode < 1000) {
            return "HTTP_ERR";
        }

        return sErrCodeMsgMap.get(errCode, "ERR_UNKNOWN");
    }

    public DownloadErrorDetail(int errCode, String errMsg) {
        this.errCode = errCode;
        this.errMsg = errMsg;
    }

    @Override
    public String toString() {
        // Example: errCode -100100 with detail "read timed out" prints errCode=[-100100],
        // err=[ERR_TIMEOUT], detail=[read timed out].
        return "errCode=[" + errCode + "], err=[" + errToString(errCode) + "], detail=[" + errMsg + "]";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null) {
            return false;
        }

        if (getClass() != o.getClass()) {
            return false;
        }

        DownloadErrorDetail that = (DownloadErrorDetail) o;

        // Only errCode is compared, so two details with the same code but different errMsg are
        // equal.
        return (this.errCode == that.errCode);
    }


    static {
        sErrCodeMsgMap.put(DownloadErrorCode.ERR_UNKNOWN_HOST, "ERR_UNKNOWN_HOST");
        sErrCodeMsgMap.put(DownloadErrorCode.ERR_TIMEOUT, "ERR_TIMEOUT");
        sErrCodeMsgMap.put(DownloadErrorCode.ERR_SSL_EXCEPTION, "ERR_SSL_EXCEPTION");
        sErrCodeMsgMap.put(DownloadErrorCode.ERR_SERVER_REFUSE, "ERR_SERVER_REFUSE");
        sErrCodeMsgMap.put(DownloadErrorCode.ERR_UNSUPPORTED_URL, "ERR_NON_HTTP_REQUEST");
        sErrCodeMsgMap.put(DownloadErrorCode.ERR_OFFSET_ERR, "ERR_OFFSET_ERR");
        sErrCodeMsgMap.put(DownloadErrorCode.ERR_NO_SPACE, "ERR_NO_SPACE");
        sErrCodeMsgMap.put(DownloadErrorCode.ERR_NO_FILE, "ERR_NO_FILE");
        sErrCodeMsgMap.put(DownloadErrorCode.ERR_READ_ONLY_SYS, "ERR_READ_ONLY_SYS");
        sErrCodeMsgMap.put(DownloadErrorCode.ERR_DEVICE_BUSY, "ERR_DEVICE_BUSY");
        sErrCodeMsgMap.put(DownloadErrorCode.ERR_ACCESS_DENY, "ERR_ACCESS_DENY");
        sErrCodeMsgMap.put(DownloadErrorCode.ERR_CONNECTION_LOST, "ERR_CONN_RST");
        sErrCodeMsgMap.put(DownloadErrorCode.ERR_NO_STATUS_RET, "ERR_NO_STATUS_RET");
        sErrCodeMsgMap.put(DownloadErrorCode.ERR_TOO_MANY_REDIRECTED, "ERR_TOO_MANY_REDIRECTED");
        sErrCodeMsgMap.put(DownloadErrorCode.ERR_NO_RSP, "ERR_NO_RSP");
        sErrCodeMsgMap.put(DownloadErrorCode.ERR_TOO_MANY_RETRY, "ERR_TOO_MANY_RETRY");
        sErrCodeMsgMap.put(DownloadErrorCode.ERR_NOT_SUPPORT_RANGE, "ERR_NOT_SUPPORT_RANGE");
        sErrCodeMsgMap.put(DownloadErrorCode.ERR_CREATE_FILE, "ERR_CREATE_FILE");
        sErrCodeMsgMap.put(DownloadErrorCode.ERR_RENAME_FILE, "ERR_RENAME_FILE");
        sErrCodeMsgMap.put(DownloadErrorCode.ERR_FILE_CHANNEL_CLOSE, "ERR_FILE_CHANNEL_CLOSE");
        sErrCodeMsgMap.put(DownloadErrorCode.ERR_FILE_NOT_FOUND, "ERR_FILE_NOT_FOUND");
        sErrCodeMsgMap.put(DownloadErrorCode.ERR_WRITE_POSITION_ERR, "ERR_WRITE_POSITION_ERR");
        sErrCodeMsgMap.put(DownloadErrorCode.ERR_CHANNEL_READ_ONLY, "ERR_CHANNEL_READ_ONLY");
        sErrCodeMsgMap.put(DownloadErrorCode.ERR_CHANNEL_IS_CLOSED, "ERR_CHANNEL_IS_CLOSED");
        sErrCodeMsgMap.put(DownloadErrorCode.ERR_WRITE_OTHER_ERR, "ERR_WRITE_OTHER_ERR");
        sErrCodeMsgMap.put(DownloadErrorCode.ERR_WRITE_FLUSH_ERR, "ERR_WRITE_FLUSH_ERR");
        sErrCodeMsgMap.put(DownloadErrorCode.ERR_WRITE_CLOSE_ERR, "ERR_WRITE_CLOSE_ERR");
        sErrCodeMsgMap.put(DownloadErrorCode.ERR_OPEN_TEMP_FILE, "ERR_OPEN_TEMP_FILE");

        //-----------------逻辑异常-----------------
        sErrCodeMsgMap.put(DownloadErrorCode.ERR_RUNNER_ERR, "ERR_RUNNER_ERR");
    }
}
