/*
 * Holds the state of one download in memory and mirrors most changes into a database row, through
 * a ColumnUpdater keyed by the task id. New tasks come from the nested Builder, which assigns
 * fields directly and so writes nothing. After that, the package-level and protected setters each
 * change a field and then persist the matching column. A protected copy constructor lets
 * subclasses start from an existing task. Status changes meant for listeners go through
 * notifyStatusChange, which persists the status before passing the task to the callback thread.
 */
package com.tencent.tkd.downloader.core;

import android.text.TextUtils;

import com.tencent.tkd.downloader.DetectResult;
import com.tencent.tkd.downloader.DownloadErrorDetail;
import com.tencent.tkd.downloader.DownloadPriority;
import com.tencent.tkd.downloader.DownloadStatus;
import com.tencent.tkd.downloader.DownloadType;
import com.tencent.tkd.downloader.PauseReason;
import com.tencent.tkd.downloader.db.ColumnType;
import com.tencent.tkd.downloader.db.ColumnUpdater;
import com.tencent.tkd.downloader.db.DownloadTable;

import java.io.File;
import java.util.Map;

/**
 * 下载任务
 *
 */

public class DownloadTask {
    //业务方相关信息
    private String businessId;
    private DownloadPriority priority;
    private String extra;
    //业务方传入的文件名
    private String fileName;

    private String fileMd5; //传入的md5

    /**
     * The URL as requested; resetTask copies it back into realUrl.
     */
    final String url; //下载的url


    String folderPath; //下载的文件夹路径

    String referer; //来源信息
    String cookie;

    private long fileSize;
    /**
     * The total used to compute progress; while it is zero or negative, setDownloadedSize leaves
     * progress unchanged.
     */
    private long remoteFileSize; //远端返回的文件大小
    private String remoteMd5; //远端返回的文件md5

    private long downloadedSize;  //当前已经下载完成的字节数
    /**
     * Whole percentage, derived by setDownloadedSize and truncated toward zero.
     */
    private int progress;
    /**
     * Kept only in memory, because setSpeed is the one setter that does not persist.
     */
    private long speed;

    private DownloadStatus downloadStatus; //下载状态，不能为NULL
    private PauseReason pauseReason; //暂停原因
    private DownloadErrorDetail errorDetail;


    private long createTime;
    private long doneTime;
    private String etag; //从远端取回来的标志

    private DetectResult detectResult; //检测结果

    private String realUrl;  //真实URL
    private String runPath;
    private int stage;
    private String host;
    private String retryUrl;
    private DownloadType downloadType;
    private String packageName;
    private String tempFileName;
    private String summary;
    private String uniqueId;
    private boolean isPost;
    private String postData;
    private Map<String, String> extraMap;
    private NetworkPolicy networkPolicy;


    /**
     * Every field is copied by reference, so mutable values such as extraMap and errorDetail are
     * shared with the source task. The committer and taskId are copied as well, so setters on the
     * copy update the same database row.
     */
    protected DownloadTask(DownloadTask task) {
        taskId = task.taskId;
        committer = task.committer;
        url = task.url;

        fileName = task.fileName;
        folderPath = task.folderPath;
        cookie = task.cookie;
        referer = task.referer;

        businessId = task.businessId;
        priority = task.priority;
        extra = task.extra;

        fileSize = task.fileSize;
        downloadedSize = task.downloadedSize;
        downloadStatus = task.downloadStatus;
        progress = task.progress;
        pauseReason = task.pauseReason;
        errorDetail = task.errorDetail;

        createTime = task.createTime;
        doneTime = task.doneTime;
        remoteFileSize = task.remoteFileSize;
        remoteMd5 = task.remoteMd5;
        etag = task.etag;
        fileMd5 = task.fileMd5;
        detectResult = task.detectResult;

        realUrl = task.realUrl;
        stage = task.stage;

        host = task.host;
        retryUrl = task.retryUrl;
        runPath = task.runPath;
        speed = task.speed;

        downloadType = task.downloadType;
        packageName = task.packageName;
        tempFileName = task.tempFileName;
        summary = task.summary;
        uniqueId = task.uniqueId;
        isPost = task.isPost;
        postData = task.postData;
        extraMap = task.extraMap;
        networkPolicy = task.networkPolicy;
    }


    /**
     * Only Builder.build calls this, and it assigns the remaining fields afterwards without
     * persisting them.
     */
    private DownloadTask(ColumnUpdater committer, int taskId, String url) {
        this.committer = committer;
        this.taskId = taskId;
        this.url = url;
    }

    /* package */ final ColumnUpdater committer;
    /**
     * Row key passed with every committer update.
     */
    final int taskId;


    /**
     * Persistence hook for all persisting setters; when committer is null every write is skipped,
     * so the task only changes in memory.
     */
    private void saveValue(ColumnType columnType, String tableName, Object object) {
        if (committer != null) {
            committer.updateColumn(taskId, columnType, tableName, object);
        }
    }

    public String getBusinessId() {
        return businessId;
    }

    public String getCookie() {
        return cookie;
    }

    public long getCreateTime() {
        return createTime;
    }

    public DetectResult getDetectResult() {
        return detectResult;
    }

    public long getDoneTime() {
        return doneTime;
    }

    public IDownloadRunner getDownloadRunner() {
        return null;
    }

    public DownloadStatus getDownloadStatus() {
        return downloadStatus;
    }

    public DownloadType getDownloadType() {
        return downloadType;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public DownloadErrorDetail getErrorDetail() {
        return errorDetail;
    }

    public String getEtag() {
        return etag;
    }

    public String getExtra() {
        return extra;
    }

    public Map<String, String> getExtraMap() {
        return extraMap;
    }

    public String getFileMd5() {
        return fileMd5;
    }

    public String getFileName() {
        return fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getFolderPath() {
        return folderPath;
    }

    String getFullFilePath() {
        // Without a folder the path is an empty string; otherwise the folder and file name are
        // joined with a slash.
        if (TextUtils.isEmpty(getFolderPath())) {
            return "";
        }

        return getFolderPath() + "/" + fileName;
    }

    public String getHost() {
        return host;
    }

    public NetworkPolicy getNetworkPolicy() {
        return networkPolicy;
    }

    public String getPackageName() {
        return packageName;
    }

    public PauseReason getPauseReason() {
        return pauseReason;
    }

    public String getPostData() {
        return postData;
    }

    public DownloadPriority getPriority() {
        return priority;
    }

    public int getProgress() {
        return progress;
    }

    public String getRealUrl() {
        return this.realUrl;
    }

    public String getReferer() {
        return referer;
    }

    public long getRemoteFileSize() {
        return remoteFileSize;
    }

    public String getRemoteMd5() {
        return remoteMd5;
    }

    public String getRetryUrl() {
        return retryUrl;
    }

    public String getRunPath() {
        return runPath;
    }

    long getSpeed() {
        return speed;
    }

    public int getStage() {
        return stage;
    }

    public String getSummary() {
        return summary;
    }

    public int getTaskId() {
        return taskId;
    }

    public String getTempFileName() {
        return tempFileName;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public String getUrl() {
        return this.url;
    }


    /* package */ boolean isDownloadFileExisted() {
        // Checks the final file path, not the temporary file.
        File destFile = new File(getFullFilePath());
        return destFile.exists();
    }

    public boolean isPostMethod() {
        return isPost;
    }

    protected final void notifyStatusChange(DownloadStatus status) {
        // The status is stored and persisted first, so the task handed to CallbackThread already
        // reports the new status.
        setDownloadStatus(status);
        CallbackThread.getInstance().notifyStatus(status, this);
    }

    protected void removeTaskFile() {
        // Deletes only the temporary file inside the folder and leaves the finished file alone; an
        // empty folder or temp name means nothing is deleted.
        String folderPath = getFolderPath();
        if (TextUtils.isEmpty(folderPath)) {
            return;
        }

        File dir = new File(folderPath);

        String tmpFileName = getTempFileName();
        if (!TextUtils.isEmpty(tmpFileName)) {
            File tmpFile = new File(dir, tmpFileName);
            tmpFile.delete();
        }
    }

    /* package */ void resetTask() {
        // Returns the task to a fresh state, writing each reset column. setDownloadedSize(0) runs
        // before setRemoteFileSize(0), so progress is recomputed while the old remote size is
        // still positive. For example, with 2048 remote bytes it becomes (0 / 2048) * 100 = 0.
        setDownloadStatus(DownloadStatus.NONE);
        setDownloadedSize(0);
        setPauseReason(PauseReason.NONE);
        setErrorDetail(null);
        setDoneTime(0);
        setRemoteFileSize(0);
        setRemoteMd5(null);
        setEtag(null);
        // realUrl goes back to the requested URL, discarding whatever value was stored in it
        // before.
        setRealUrl(getUrl());
        setRunPath(null);
        setStage(0);
        setDetectResult(DetectResult.NONE);
        setSpeed(0);
        // The creation time is renewed, so a reset task counts as newly created.
        setCreateTime(System.currentTimeMillis());
        setHost(null);
    }

    void setCreateTime(long m) {
        this.createTime = m;
        saveValue(ColumnType.LONG, DownloadTable.Columns.CREATE_TIME.name, m);
    }

    void setDetectResult(DetectResult detectResult) {
        // Null is rejected up front, because the value is stored by its enum ordinal.
        if (detectResult == null) {
            throw new IllegalArgumentException("DetectResult can not be NUll");
        }

        this.detectResult = detectResult;
        // Ordinals are persisted, so reordering the DetectResult constants would change what rows
        // already stored mean.
        saveValue(ColumnType.INT, DownloadTable.Columns.DETECT_RESULT.name, detectResult.ordinal());
    }

    protected void setDoneTime(long m) {
        this.doneTime = m;
        saveValue(ColumnType.LONG, DownloadTable.Columns.DONE_TIME.name, m);
    }

    protected void setDownloadStatus(DownloadStatus downloadStatus) {
        // Same rule as the detect result: the status is required and saved as its ordinal in an
        // INT column.
        if (downloadStatus == null) {
            throw new IllegalArgumentException("downloadStatus can not be NUll");
        }

        this.downloadStatus = downloadStatus;
        saveValue(ColumnType.INT, DownloadTable.Columns.STATUS.name, downloadStatus.ordinal());
    }


    protected void setDownloadedSize(long downloadedSize) {
        // Progress is (downloaded / remote total) * 100, truncated. For example, 512 of 2048 bytes
        // gives 25, and 1000 of 3000 gives 33. Without a positive remote size, progress keeps its
        // old value, but the downloaded size is always persisted.
        this.downloadedSize = downloadedSize;
        long totalSize = getRemoteFileSize();
        if (totalSize > 0) {
            setProgress((int) ((downloadedSize / (float) totalSize) * 100));
        }
        saveValue(ColumnType.LONG, DownloadTable.Columns.DOWNLOAD_SIZE.name, downloadedSize);
    }

    protected void setErrorDetail(DownloadErrorDetail errorDetail) {
        // Null clears the error by writing code 0 and an empty message.
        this.errorDetail = errorDetail;

        if (errorDetail == null) {
            saveValue(ColumnType.INT, DownloadTable.Columns.ERROR_CODE.name, 0);
            saveValue(ColumnType.STRING, DownloadTable.Columns.ERROR_MSG.name, "");
        } else {
            saveValue(ColumnType.INT, DownloadTable.Columns.ERROR_CODE.name, errorDetail.errCode);
            saveValue(ColumnType.STRING, DownloadTable.Columns.ERROR_MSG.name, errorDetail.errMsg);
        }

    }

    void setEtag(String e) {
        this.etag = e;
        saveValue(ColumnType.STRING, DownloadTable.Columns.E_TAG.name, e);
    }

    protected void setFileName(String fileName) {
        this.fileName = fileName;
        saveValue(ColumnType.STRING, DownloadTable.Columns.FILE_NAME.name, fileName);
    }

    void setHost(String e) {
        this.host = e;
        saveValue(ColumnType.STRING, DownloadTable.Columns.HOST.name, e);
    }

    public void setPauseReason(PauseReason pauseReason) {
        // Public setter; it still requires a value, which is stored as the PauseReason ordinal.
        if (pauseReason == null) {
            throw new IllegalArgumentException("pauseReason can not be NUll");
        }

        this.pauseReason = pauseReason;
        saveValue(ColumnType.INT, DownloadTable.Columns.PAUSE_REASON.name, pauseReason.ordinal());
    }

    protected void setProgress(int progress) {
        // The value is stored and persisted as given, with no range check.
        this.progress = progress;
        saveValue(ColumnType.INT, DownloadTable.Columns.PROGRESS.name, progress);
    }

    void setRealUrl(String realUrl) {
        this.realUrl = realUrl;
        saveValue(ColumnType.STRING, DownloadTable.Columns.REAL_PATH.name, realUrl);

    }

    protected void setRemoteFileSize(long remoteFileSize) {
        this.remoteFileSize = remoteFileSize;
        saveValue(ColumnType.LONG, DownloadTable.Columns.REMOTE_FILE_SIZE.name, remoteFileSize);
    }

    void setRemoteMd5(String remoteMd5) {
        this.remoteMd5 = remoteMd5;
        saveValue(ColumnType.STRING, DownloadTable.Columns.REMOTE_MD5.name, remoteMd5);
    }

    void setRunPath(String path) {
        this.runPath = path;
        saveValue(ColumnType.STRING, DownloadTable.Columns.RUN_PATH.name, path);
    }

    void setSpeed(long speed) {
        // Unlike the other setters, this one does not call saveValue, so the stored row keeps no
        // speed.
        this.speed = speed;
    }

    void setStage(int stage) {
        this.stage = stage;
        saveValue(ColumnType.INT, DownloadTable.Columns.STAGE.name, stage);
    }

    @Override
    public String toString() {
        // Leaves out the cookie, referer, post data and extra map.
        return "TASK_ID=[" + taskId + "], " +
                "url='" + url + '\'' +
                ", fileName='" + fileName + '\'' +
                ", folderPath='" + folderPath + '\'' +
                ", businessId='" + businessId + '\'' +
                ", priority=" + priority +
                ", fileSize=" + fileSize +
                ", downloadStatus=" + downloadStatus +
                ", downloadedSize=" + downloadedSize +
                ", progress=" + progress +
                ", pauseReason=" + pauseReason +
                ", errorDetail=" + errorDetail +
                ", networkPolicy=" + networkPolicy;
    }

    /**
     * Mutable set of fields the caller fills before calling build; TaskFactoryImpl.createTask
     * fills them for new tasks.
     */
    public static final class Builder {
        String url;
        public String fileName;//最后下载下来的文件名
        public String fileMd5; //业务方传入的md5
        public String cookie;
        public String referer;
        public String folderPath; //业务侧传入的文件保存的目录

        public String businessId;
        public String extra; //业务本身扩展的字段
        public long fileSize;
        public DownloadPriority priority;
        public String host;
        public DownloadType downloadType;

        public int stage;
        public String realUrl;
        public DownloadStatus downloadStatus;
        public long downloadedSize;
        public int progress;
        public DownloadErrorDetail errorDetail;
        public long createTime;
        public long doneTime;
        public long remoteFileSize;
        public String remoteMd5;
        public String etag;
        public String uniqueId;
        public String tempFileName;
        public PauseReason pauseReason;
        public DetectResult detectResult;
        public String runPath;
        private long speed;
        public String retryUrl;
        public String postData;
        public boolean isPost;
        public String packageName;
        public String summary;
        public Map<String, String> extraMap;
        public NetworkPolicy networkPolicy;

        ColumnUpdater committer;
        int taskId;

        {
            // These defaults are set before the constructor body runs. An untouched builder
            // therefore gives NORMAL priority and type, NONE status, pause reason and detect
            // result, and the WIFI-only network policy.
            priority = DownloadPriority.NORMAL;
            downloadType = DownloadType.NORMAL;
            downloadStatus = DownloadStatus.NONE;
            pauseReason = PauseReason.NONE;
            detectResult = DetectResult.NONE;
            networkPolicy = NetworkPolicy.WIFI;
        }

        /**
         * Package-private; outside callers get a builder through TaskFactory.createTaskRecord.
         */
        Builder(ColumnUpdater committer, int taskId, String url) {
            this.committer = committer;
            this.taskId = taskId;
            this.url = url;
        }

        public final DownloadTask build() {
            // Fields are assigned directly instead of through the setters, so building never
            // writes to the database, even with a committer attached.
            DownloadTask task = new DownloadTask(committer, taskId, url);
            task.fileName = fileName;
            task.downloadStatus = downloadStatus;
            task.downloadedSize = downloadedSize;
            task.progress = progress;
            task.pauseReason = pauseReason;
            task.errorDetail = errorDetail;
            task.createTime = createTime;
            task.doneTime = doneTime;
            task.remoteFileSize = remoteFileSize;
            task.remoteMd5 = remoteMd5;
            task.etag = etag;
            task.detectResult = detectResult;

            task.realUrl = realUrl;
            task.runPath = runPath;
            task.stage = stage;

            task.speed = speed;
            task.host = host;
            task.retryUrl = retryUrl;
            task.isPost = isPost;
            task.networkPolicy = networkPolicy;
            task.downloadType = downloadType;
            task.packageName = packageName;
            task.tempFileName = tempFileName;
            task.summary = summary;
            task.cookie = cookie;
            task.uniqueId = uniqueId;
            task.extraMap = extraMap;
            task.postData = postData;
            task.folderPath = folderPath;
            task.businessId = businessId;
            task.extra = extra;
            task.fileSize = fileSize;
            task.priority = priority;
            task.referer = referer;
            task.fileMd5 = fileMd5;
            return task;
        }
    }
}
