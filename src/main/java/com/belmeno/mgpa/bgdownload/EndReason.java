package com.belmeno.mgpa.bgdownload;

/** Why a pre-download job ended (FOLLOW_END); NONE while it runs. */
@Keep
public enum EndReason {
    NONE,
    NO_TASKS,
    DOWNLOAD_ERROR,
    DOWNLOAD_COMPLETE,
    NO_ALLOW,
    FETCH_TASKS_FAIL,
    INCORRECT_NETWORK,
    NO_SPACE,
    DELAY_RETRY,
    APK_TOO_OLD
}
