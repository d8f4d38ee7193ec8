package com.belmeno.mgpa.bgdownload;

/**
 * Steps of a pre-download job in the order they happen; callers compare ordinals, so from
 * INFO_FETCH_END on the job's file list is known.
 */
@Keep
public enum PreDownloadJobStatus {
    JOB_CREATE,
    INFO_FETCH_START,
    INFO_FETCH_END,
    DOWNLOAD_START,
    DOWNLOAD_PROGRESS,
    DOWNLOAD_PAUSE,
    FOLLOW_END
}
