package com.tencent.ams.fusion.service.resdownload;

import com.tencent.ams.fusion.service.splash.model.SplashOrder;

/**
 * One resource to download for a splash order, and where it is stored.
 */
public interface ResRequest {
    String getUrl();

    String getFileStorageName();

    String getFileStorageDirectory();

    int getResourceType();

    SplashOrder getOrder();

    String getMd5();

    boolean isSupportRangeDownloading();

    Object getCustomRequestParams();

    int getEncryptionType();

    boolean isHotStart();
}
