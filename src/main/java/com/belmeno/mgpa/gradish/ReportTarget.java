package com.belmeno.mgpa.gradish;

/** Where a telemetry event goes on the game's side. */
public enum ReportTarget {
    VENDOR,
    PRE_DOWNLOAD_SERVICE,
    RECODE_SCREEN_JSON
}
