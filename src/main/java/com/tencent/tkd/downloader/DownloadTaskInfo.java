/*
 * Reports the state of one download task as an immutable value. It holds the request fields of
 * DownloadInfo together with runtime data such as task id, pause reason, speed, downloaded bytes,
 * progress, status and error detail. Instances come only from the nested Builder, whose build()
 * passes its current fields positionally to the private constructor. It is the type handed to
 * DownloadListener and returned by the ITkdDownloader queries.
 */
package com.tencent.tkd.downloader;

import java.util.Map;

/**
 * desc: 下载任务信息.
 */
@NotProguard
public class DownloadTaskInfo {

    public final String url;
    public final String fileName;
    public final String folderPath;
    public final String businessId;
    public final DownloadPriority priority;
    public final String extra;
    public final long fileSize;
    public final Map<String, String> extMap;
    public final DownloadType downloadType;
    /**
     * 0 when the builder never received a taskId.
     */
    public final int taskId;
    public final PauseReason pauseReason;
    public final long speed;
    public final long downloadedSize;
    public final int progress;
    public final DownloadStatus downloadStatus;
    /**
     * Null unless the builder was given one.
     */
    public final DownloadErrorDetail errorDetail;
    public final boolean isMobileCanDownload;

    /**
     * Unlike DownloadInfo.Builder, this one has a no-argument constructor and no defaults beyond
     * isMobileCanDownload = false. References left unset, including url, priority and
     * downloadType, stay null, and numeric fields stay 0.
     */
    @NotProguard
    public static final class Builder {

        private String url;
        private String fileName;
        private String folderPath;
        private String businessId;
        private DownloadPriority priority;
        private String extra;
        private long fileSize;
        private Map<String, String> extMap;
        private DownloadType downloadType;
        private int taskId;
        private PauseReason pauseReason;
        private long speed;
        private long downloadedSize;
        private int progress;
        private DownloadStatus downloadStatus;
        private DownloadErrorDetail errorDetail;
        private boolean isMobileCanDownload = false; //是否允许移动网络下载

        public final Builder url(String url) {
            this.url = url;
            return this;
        }

        public final Builder fileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public final Builder folderPath(String folderPath) {
            this.folderPath = folderPath;
            return this;
        }

        public final Builder businessId(String businessId) {
            this.businessId = businessId;
            return this;
        }

        public final Builder priority(DownloadPriority priority) {
            this.priority = priority;
            return this;
        }

        public final Builder extra(String extra) {
            this.extra = extra;
            return this;
        }

        public final Builder fileSize(long fileSize) {
            this.fileSize = fileSize;
            return this;
        }

        /**
         * Keeps the caller's map itself, so later changes to it show in the built info.
         */
        public final Builder extMap(Map<String, String> extMap) {
            this.extMap = extMap;
            return this;
        }

        /**
         * Available here although DownloadInfo.Builder lacks it, so a task info may carry a type
         * other than NORMAL.
         */
        public final Builder downloadType(DownloadType downloadType) {
            this.downloadType = downloadType;
            return this;
        }

        public final Builder taskId(int taskId) {
            this.taskId = taskId;
            return this;
        }

        public final Builder pauseReason(PauseReason pauseReason) {
            this.pauseReason = pauseReason;
            return this;
        }

        public final Builder speed(long speed) {
            this.speed = speed;
            return this;
        }

        public final Builder downloadedSize(long downloadedSize) {
            this.downloadedSize = downloadedSize;
            return this;
        }

        /**
         * Stored as given; no range such as 0 to 100 is enforced.
         */
        public final Builder progress(int progress) {
            this.progress = progress;
            return this;
        }

        /**
         * Left unset, the status is null; listeners also receive the status as a separate
         * argument.
         */
        public final Builder downloadStatus(DownloadStatus downloadStatus) {
            this.downloadStatus = downloadStatus;
            return this;
        }

        public final Builder errorDetail(DownloadErrorDetail errorDetail) {
            this.errorDetail = errorDetail;
            return this;
        }

        public final Builder mobileCanDownload(boolean isMobileCanDownload) {
            this.isMobileCanDownload = isMobileCanDownload;
            return this;
        }


        /**
         * The constructor takes isMobileCanDownload before errorDetail, the reverse of the field
         * order. A new field must be added to the builder, to this call and to the constructor at
         * the same position. Repeated calls create separate instances from whatever the builder
         * holds at that moment.
         */
        public final DownloadTaskInfo build() {
            return new DownloadTaskInfo(
                    url,
                    fileName,
                    folderPath,
                    businessId,
                    priority,
                    extra,
                    fileSize,
                    extMap,
                    downloadType,
                    taskId,
                    pauseReason,
                    speed,
                    downloadedSize,
                    progress,
                    downloadStatus,
                    isMobileCanDownload,
                    errorDetail);
        }
    }

    /**
     * Stores every argument as given. extMap and errorDetail are kept by reference, and values
     * such as progress or downloadedSize are not checked against fileSize.
     */
    private DownloadTaskInfo(String url,
                             String fileName,
                             String folderPath,
                             String businessId,
                             DownloadPriority priority,
                             String extra,
                             long fileSize,
                             Map<String, String> extMap,
                             DownloadType downloadType,

                             int taskId,
                             PauseReason pauseReason,
                             long speed,
                             long downloadedSize,
                             int progress,
                             DownloadStatus downloadStatus,
                             boolean isMobileCanDownload,
                             DownloadErrorDetail errorDetail) {

        this.url = url;
        this.fileName = fileName;
        this.folderPath = folderPath;
        this.businessId = businessId;
        this.priority = priority;
        this.extra = extra;
        this.fileSize = fileSize;
        this.extMap = extMap;
        this.downloadType = downloadType;
        this.taskId = taskId;
        this.pauseReason = pauseReason;
        this.speed = speed;
        this.downloadedSize = downloadedSize;
        this.progress = progress;
        this.downloadStatus = downloadStatus;
        this.errorDetail = errorDetail;
        this.isMobileCanDownload = isMobileCanDownload;
    }

}
