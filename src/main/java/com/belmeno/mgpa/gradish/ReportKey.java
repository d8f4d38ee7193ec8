package com.belmeno.mgpa.gradish;

/** Keys of the data report (ReportSink). */
public enum ReportKey {
    VENDOR_LEVEL("vendor_level");

    private final String key;

    ReportKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
