package com.belmeno.mgpa.gradish;

/** Gets the cloud config reply; returns whether it was taken. */
public interface ConfigDownloadCallback {
    boolean onDownloadResult(DownloadResult result, String responseData);
}
