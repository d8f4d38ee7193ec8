/*
 * Holds a download failure for the ResDownloadException getters: a public error code, an optional
 * message and an internal error code, all set only in the constructor.
 */
package com.tencent.ams.fusion.service.resdownload;

public class ResDownloadExceptionImpl implements ResDownloadException {

    private int mErrorCode;
    private String mErrorMsg;
    private int mInternalErrorCode;

    public ResDownloadExceptionImpl(int errorCode) {
        // The shorter constructors pass down to the full one, leaving the message null and the
        // internal code 0.
        this(errorCode, null);
    }

    public ResDownloadExceptionImpl(int errorCode, String errorMsg) {
        this(errorCode, errorMsg, 0);
    }

    public ResDownloadExceptionImpl(int errorCode, String errorMsg, int internalErrorCode) {
        mErrorCode = errorCode;
        mErrorMsg = errorMsg;
        mInternalErrorCode = internalErrorCode;
    }

    @Override
    public int getErrorCode() {
        return mErrorCode;
    }

    @Override
    public int getInternalErrorCode() {
        return mInternalErrorCode;
    }

    @Override
    public String getErrorMsg() {
        return mErrorMsg;
    }
}
