package com.belmeno.mgpa.bgdownload.strategy.dolphin;

/** Events of the Dolphin update engine. */
public interface DolphinObserver4TGPA {
    void onError(long errorCode);

    /** A new version was found; returns whether to download it. */
    boolean onGetNewVersion(long remoteVersionSize, long needDownloadSize, String fileInfo);

    void onProgress(int curVersionStage, long needDownloadSize, long downloadedSize);

    void onSuccess();
}
