package com.belmeno.mgpa.bgdownload.strategy.peace;

/** Events of the PEACE download engine: file list, progress, per-file result, end. */
public interface PreDownloadCallback {
    void onDownloadInit(String[] fileNames, long[] fileSizes, int errorCode);

    void onDownloadProgress(String fileName, long nowSize, long totalSize);

    void onDownloadReturn(String fileName, int errorCode);

    void onDownloadSuccess();

    void onDownloadError(int errorCode);
}
