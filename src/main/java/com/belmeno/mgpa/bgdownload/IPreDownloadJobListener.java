package com.belmeno.mgpa.bgdownload;

import com.belmeno.mgpa.bgdownload.core.PreDownloadPkg;

@Keep
public interface IPreDownloadJobListener {
    void onPreDownloadJobStatusChange(PreDownloadJobStatus status, PreDownloadJobInfo info);

    void onPreDownloadFileStatusChange(PreDownloadPkg.DownloadStatus status, PreDownloadJobInfo.PreDownloadPkgInfo info);
}
