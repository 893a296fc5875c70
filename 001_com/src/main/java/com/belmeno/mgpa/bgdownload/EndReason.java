package com.belmeno.mgpa.bgdownload;

/**
 * Why a pre-download job ended (NONE while it has not).
 */
public enum EndReason {
    NONE,
    DOWNLOAD_COMPLETE,
    DOWNLOAD_ERROR,
    NO_TASKS,
    NO_SPACE,
    DELAY_RETRY,
    INCORRECT_NETWORK,
    NO_ALLOW,
    APK_TOO_OLD,
    FETCH_TASKS_FAIL
}
