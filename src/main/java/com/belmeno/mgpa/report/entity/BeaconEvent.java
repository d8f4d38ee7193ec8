package com.belmeno.mgpa.report.entity;

/** Events reported with Reporter.reportSync, by their event names. */
public enum BeaconEvent {
    VMP_WM_REPORT
}
