/*
 * Describes one download request as an immutable value. It can only be made through the nested
 * Builder, because the constructor is private. The builder starts from defaults and takes chained
 * setters that each return the builder, and build() copies its current fields into a new instance.
 * Nothing is validated, so a null url or a zero fileSize passes straight through.
 */
package com.tencent.tkd.downloader;

import java.util.Map;

/**
 * desc: 下载请求信息.
 */
@NotProguard
public class DownloadInfo {

    public final String url; //要下载的URL
    public final String fileName; //要存储的文件名
    public final String folderPath; //要存储的文件路径
    public final String businessId; //业务标识
    public final DownloadPriority priority; //优先级
    public final String extra; //业务方扩展字段
    /**
     * Zero when the builder's fileSize was never set.
     */
    public final long fileSize; //文件大小
    /**
     * Holds the map reference that was passed to the builder, so later changes to that map show
     * through here.
     */
    public final Map<String, String> extMap; //业务方扩展字段
    public final DownloadType downloadType; //下载类型
    public final boolean isMobileCanDownload; //是否允许移动网络下载

    @NotProguard
    @SuppressWarnings("unused")
    public static final class Builder {

        private String url; //要下载的URL
        private String fileName; //要存储的文件名
        private String folderPath; //要存储的文件路径
        private String businessId; //业务标识
        private DownloadPriority priority = DownloadPriority.NORMAL; //优先级
        private String extra; //业务方扩展字段
        private long fileSize; //文件大小
        /**
         * The builder has no setter for this field, so every built DownloadInfo carries
         * DownloadType.NORMAL.
         */
        private DownloadType downloadType = DownloadType.NORMAL; //下载类型
        /**
         * Mobile-network downloading stays off unless mobileCanDownload(true) is called.
         */
        private boolean isMobileCanDownload = false; //是否允许移动网络下载
        private Map<String, String> extMap; //业务方扩展字段

        /**
         * The URL is the one value taken up front. The rest are optional and may be set in any
         * order, with a later call overwriting an earlier one.
         */
        public Builder(String url) {
            this.url = url;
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


        public final Builder extMap(Map<String, String> extMap) {
            this.extMap = extMap;
            return this;
        }

        public final Builder fileSize(long fileSize) {
            this.fileSize = fileSize;
            return this;
        }

        public final Builder mobileCanDownload(boolean isMobileCanDownload) {
            this.isMobileCanDownload = isMobileCanDownload;
            return this;
        }

        /**
         * Each call makes a fresh instance from the builder's current state, so one builder can
         * produce several infos. Arguments are positional and follow the private constructor's
         * order, where downloadType and isMobileCanDownload come before extMap, unlike the field
         * order.
         */
        public final DownloadInfo build() {
            return new DownloadInfo(url,
                    fileName,
                    folderPath,
                    businessId,
                    priority,
                    extra,
                    fileSize,
                    downloadType,
                    isMobileCanDownload,
                    extMap);
        }
    }

    @Override
    public String toString() {
        return "DownloadInfo=["
                + "url=" + url
                + ", fileName=" + fileName
                + ", folderPath=" + folderPath
                + ", businessId=" + businessId
                + ", priority=" + priority
                + ", extra=" + extra
                + ", fileSize=" + fileSize
                + ", extMap=" + extMap
                + ", downloadType=" + downloadType
                + ", isMobileCanDownload=" + isMobileCanDownload
                + "]";
    }

    private DownloadInfo(String url,
                         String fileName,
                         String folderPath,
                         String businessId,
                         DownloadPriority priority,
                         String extra,
                         long fileSize,
                         DownloadType downloadType,
                         boolean isMobileCanDownload,
                         Map<String, String> extMap) {
        this.url = url;
        this.fileName = fileName;
        this.folderPath = folderPath;
        this.businessId = businessId;
        this.priority = priority;
        this.extra = extra;
        this.fileSize = fileSize;
        this.downloadType = downloadType;
        this.extMap = extMap;
        this.isMobileCanDownload = isMobileCanDownload;
    }
}
