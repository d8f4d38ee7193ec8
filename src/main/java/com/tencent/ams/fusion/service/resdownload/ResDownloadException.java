package com.tencent.ams.fusion.service.resdownload;

/**
 * Why a resource download failed.
 */
public interface ResDownloadException {
    int getErrorCode();

    int getInternalErrorCode();

    String getErrorMsg();
}
