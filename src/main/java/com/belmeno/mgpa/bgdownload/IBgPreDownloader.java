package com.belmeno.mgpa.bgdownload;

@Keep
public interface IBgPreDownloader {
    boolean init(PreDownloadConfig config);

    void start();

    void stop();

    void updateTask();

    void destroy();

    String queryTask(boolean isBrief);

    PreDownloadJobInfo getTasks();

    void registerDownloadStatusListener(IPreDownloadJobListener jobListener);

    void unregisterDownloadStatusListener(IPreDownloadJobListener jobListener);

    void setBgPreDownloadCallback(IBgPreDownloadCallback callback);

    void cleanPreDownloadFile(String[] fileNames);
}
