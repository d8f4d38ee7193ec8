package com.belmeno.mgpa.bgdownload;

import com.belmeno.mgpa.bgdownload.core.PreDownloadJob;
import com.belmeno.mgpa.bgdownload.core.PreDownloadPkg;

/** A snapshot of a job for listeners: its status, end reason, JSON summary and retry delay. */
@Keep
public class PreDownloadJobInfo {
    public PreDownloadJobStatus status;
    public EndReason endReason;
    /** The job's JSON summary: needBgPreDownload, totalSize and fileList. */
    public String jobSummary;
    /** Seconds to wait before a retry; the task server's retryIntervalTime. */
    public int retryDelaySeconds;

    public static PreDownloadJobInfo convertFrom(PreDownloadJob job) {
        PreDownloadJobInfo info = new PreDownloadJobInfo();
        info.status = job.getStatus();
        info.endReason = job.getEndReason();
        info.jobSummary = job.toJsonString();
        info.retryDelaySeconds = job.getErrorCode();
        return info;
    }

    /** A snapshot of one file of the job. */
    @Keep
    public static class PreDownloadPkgInfo {
        public String fileName;
        public String md5;
        public long fileSize;
        public long downloadedSize;
        public int progress;
        public PreDownloadPkg.DownloadStatus status;

        public static PreDownloadPkgInfo convertFrom(PreDownloadPkg pkg) {
            PreDownloadPkgInfo info = new PreDownloadPkgInfo();
            info.fileName = pkg.getFileName();
            info.md5 = pkg.getMd5();
            info.fileSize = pkg.getFileSize();
            info.downloadedSize = pkg.downloadedSize;
            info.progress = pkg.progress;
            info.status = pkg.getStatus();
            return info;
        }
    }
}
