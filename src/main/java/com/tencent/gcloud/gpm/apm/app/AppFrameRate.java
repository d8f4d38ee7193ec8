package com.tencent.gcloud.gpm.apm.app;

/**
 * Frame-rate state of the app; ApmModule only holds a reference to it.
 */
public class AppFrameRate {
}
