package com.belmeno.mgpa.gradish;

/** Outcome of a cloud config download or parse. */
public enum DownloadResult {
    VMP_SUCCESS("success"),
    VMP_NETWORK_ERROR("network error"),
    VMP_DATA_ERROR("bad config data");

    private final String description;

    DownloadResult(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
