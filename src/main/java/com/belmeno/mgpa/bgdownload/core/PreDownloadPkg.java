package com.belmeno.mgpa.bgdownload.core;

import com.belmeno.mgpa.bgdownload.BgPreDownloadManager;
import com.tencent.tkd.downloader.DownloadInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One file of a pre-download job: where it comes from and goes to (a downloader task), its size
 * and MD5, and its download state. The traces record progress and status steps for the reports.
 */
public class PreDownloadPkg {

    public enum DownloadStatus {
        CREATED,
        START,
        PROGRESS,
        PAUSE,
        COMPLETE,
        FAILED
    }

    private final String name;
    private final String url;
    private final String fileName;
    private final long fileSize;
    private final String md5;
    private final boolean mobileCanDownload;
    /** The folder set for this file; null means the configured download folder. */
    private String folderPath;
    private DownloadInfo fileSource;
    private DownloadStatus status = DownloadStatus.CREATED;

    /** Percent done, 0 to 100. */
    public int progress;
    public long downloadedSize;
    /** The downloader's error code of the last failure, "" when none. */
    public String errorCode = "";
    /** For a hotfix: the folder under the app's external files dir the file is moved to. */
    public String destDir = "";
    /** Progress percents as they were recorded, "_"-separated. */
    public final StringBuilder progressTrace = new StringBuilder();
    /** Status steps as they were recorded: s(tart), d(ownloading), p(ause), f(ail), c(omplete). */
    public final StringBuilder statusTrace = new StringBuilder();
    /** The percent last written to the traces. */
    public int lastTraceProgress;

    /**
     * @param url               where the file is downloaded from; engines that fetch by name pass ""
     * @param mobileCanDownload whether the downloader may fetch it over a mobile network
     */
    public PreDownloadPkg(String name, String url, String fileName, long fileSize, String md5,
                          boolean mobileCanDownload) {
        this.name = name;
        this.url = url;
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.md5 = md5;
        this.mobileCanDownload = mobileCanDownload;
    }

    /**
     * A file of the task server's pkgList: {name, url, fileName, size, md5, destDir}. The file goes
     * to the configured download folder; it may use a mobile network when the config allows it.
     */
    public static PreDownloadPkg parse(JSONObject json) throws JSONException {
        String fileName = json.getString("fileName");
        PreDownloadPkg pkg = new PreDownloadPkg(json.optString("name", fileName), json.getString("url"), fileName,
                json.optLong("size", 0), json.optString("md5", ""), BgPreDownloadManager.mConfig.isCanMobileNet());
        pkg.destDir = json.optString("destDir", "");
        return pkg;
    }

    public String getName() {
        return name;
    }

    public String getFileName() {
        return fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getMd5() {
        return md5;
    }

    /**
     * The downloader task of this file: url, file name and folder. Unless a folder was set, the
     * folder is the download folder configured now, so a list fetched before init downloads to the
     * folder init gives.
     */
    public synchronized DownloadInfo getFileSource() {
        String folder = folderPath != null ? folderPath : BgPreDownloadManager.mConfig.getDownloadPath();
        if (fileSource == null || !folder.equals(fileSource.folderPath)) {
            fileSource = new DownloadInfo.Builder(url).fileName(fileName).fileSize(fileSize).folderPath(folder)
                    .mobileCanDownload(mobileCanDownload).build();
        }
        return fileSource;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public DownloadStatus getStatus() {
        return status;
    }

    public void setStatus(DownloadStatus status) {
        this.status = status;
    }

    /** The file's state as the job summary and the saved per-file state give it. */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("fileName", getFileName());
            json.put("fileSize", fileSize);
            json.put("downloadStatus", status.name());
            json.put("progress", progress);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }
}
