package com.belmeno.mgpa.bgdownload.core;

import com.belmeno.mgpa.bgdownload.strategy.DownloaderLibType;

/**
 * What a download core does. start fetches the file list and downloads it; resume downloads the
 * list it has; fetchInfo and recover fetch the list only.
 */
public interface DownloadCoreApi {
    void start();

    void stop();

    void resume();

    /** Fetches the file list without downloading. */
    default void fetchInfo() {
    }

    /** Brings the file list up to date; by default by fetching it. */
    default void recover() {
        fetchInfo();
    }

    void destroy();

    String queryTask(boolean isBrief);

    void deletePreDownloadFiles(String[] fileNames);

    /** Bytes this core downloaded; by default what getTotalSize counts. */
    default long getDownloadedBytes() {
        return getTotalSize();
    }

    default long getTotalSize() {
        return 0;
    }

    boolean isPreDownloading();

    DownloaderLibType getDownloaderType();
}
