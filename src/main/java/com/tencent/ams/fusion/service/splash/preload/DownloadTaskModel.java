package com.tencent.ams.fusion.service.splash.preload;

/**
 * One preload download task of a splash order's resource.
 */
public interface DownloadTaskModel {
    String getMd5();

    String getDownloadUrl();

    void setDownloadUrl(String downloadUrl);

    String getTraceId();

    String getAid();

    String getPlacementId();

    int getResType();
}
