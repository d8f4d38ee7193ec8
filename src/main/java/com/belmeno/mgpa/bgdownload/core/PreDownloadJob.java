/*
 * Holds one background pre-download job: the package downloads parsed from a server JSON reply,
 * their combined size, and a job status and end reason derived from the package statuses. The two
 * static parsers build a job from JSON. They also clamp the shared download speed limit in
 * BgPreDownloadManager.mConfig and feed each package to addPkg. addPkg indexes every package
 * twice, by URL in fileTasks and by file name in pkgsByFileName, so addPkg, removePkg and reset
 * keep both maps and totalSize in step. As packages report, updateJobStatus folds one package's
 * new status into the job status, and the JSON and progress methods summarise all packages for
 * callers.
 */
package com.belmeno.mgpa.bgdownload.core;

import com.belmeno.mgpa.bgdownload.BgPreDownloadManager;
import com.belmeno.mgpa.bgdownload.EndReason;
import com.belmeno.mgpa.bgdownload.PreDownloadJobStatus;
import com.belmeno.mgpa.bgdownload.strategy.DownloaderLibType;
import com.belmeno.mgpa.toolkit.util.LogUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreDownloadJob {
    /**
     * 1 for jobs built by parseDownloadJob, 2 for parseTaskJob; toJsonString writes a "jobType"
     * field only when this is 2.
     */
    public int jobType = 1;
    // 包下载的进度情况
    private final HashMap<String, PreDownloadPkg> fileTasks = new HashMap<>(8);
    /**
     * Second index of the same packages held in fileTasks, keyed by file name instead of URL, so
     * removePkg can find a package by name and then drop its URL entry.
     */
    private final HashMap<String, PreDownloadPkg> pkgsByFileName = new HashMap<>(8);
    // job结束原因
    private EndReason endReason;
    // job错误信息
    private String errorDetail;
    // job状态
    private PreDownloadJobStatus status;
    // 总下载包大小
    private long totalSize;

    /**
     * Taken from "isDownload" in the reply: absent means false for parseDownloadJob and true for
     * parseTaskJob.
     */
    private boolean allowDownload;

    /**
     * Filled by both parsers from "retryIntervalTime" (0 when absent).
     */
    private int errorCode;

    /**
     * Set only from outside; toJsonString emits it only when the chosen downloader is KOG, and
     * reset leaves it untouched.
     */
    private long absTotalSize;

    /**
     * reset gives a new job empty maps, zero size, status JOB_CREATE and end reason NONE.
     */
    public PreDownloadJob() {
        reset();
    }

    /**
     * Parses a server "download job" object; a missing "pkgList" throws JSONException to the
     * caller, and a non-object element in it throws ClassCastException from the cast.
     */
    public static PreDownloadJob parseDownloadJob(JSONObject jsonObject) throws JSONException {
        PreDownloadJob preDownloadJob = new PreDownloadJob();
        preDownloadJob.setAllowDownload(jsonObject.optBoolean("isDownload"));
        preDownloadJob.jobType = 1;
        long maxSpeed = jsonObject.optLong("maxSpeed", 0);
        long initLimitedSpeed = BgPreDownloadManager.mConfig.getLimitedSpeed();
        // Zero means "no value": if both speeds are nonzero the smaller wins, otherwise the
        // larger, which is the nonzero one. Examples: maxSpeed 500 and current 300 gives 300;
        // maxSpeed 0 and current 300 gives 300; both 0 gives 0. A negative result, e.g. maxSpeed
        // -5 with current 300, becomes 100.
        long downloadSpeed = (maxSpeed != 0 && initLimitedSpeed != 0) ? Math.min(maxSpeed, initLimitedSpeed) : Math.max(maxSpeed, initLimitedSpeed);
        if (downloadSpeed < 0) {
            downloadSpeed = 100;
        }

        // Side effect on shared config: the limit chosen here is what the next parse compares
        // against.
        BgPreDownloadManager.mConfig.setLimitedSpeed(downloadSpeed);
        preDownloadJob.setErrorCode(jsonObject.optInt("retryIntervalTime", 0));
        JSONArray pkgList = jsonObject.getJSONArray("pkgList");
        for (int i = 0; i < pkgList.length(); i++) {
            JSONObject pkgObj = (JSONObject) pkgList.get(i);
            PreDownloadPkg preDownloadPkg = PreDownloadPkg.parse(pkgObj);
            preDownloadJob.addPkg(preDownloadPkg);
        }

        return preDownloadJob;
    }

    /**
     * Same steps as parseDownloadJob, except that jobType is 2 and a missing "isDownload" means
     * download is allowed.
     */
    public static PreDownloadJob parseTaskJob(JSONObject jsonObject) throws JSONException {
        PreDownloadJob preDownloadJob = new PreDownloadJob();
        preDownloadJob.jobType = 2;
        preDownloadJob.setAllowDownload(jsonObject.optBoolean("isDownload", true));
        long maxSpeed = jsonObject.optLong("maxSpeed", 0);
        long initLimitedSpeed = BgPreDownloadManager.mConfig.getLimitedSpeed();
        long downloadSpeed = (maxSpeed != 0 && initLimitedSpeed != 0) ? Math.min(maxSpeed, initLimitedSpeed) : Math.max(maxSpeed, initLimitedSpeed);
        if (downloadSpeed < 0) {
            downloadSpeed = 100;
        }

        BgPreDownloadManager.mConfig.setLimitedSpeed(downloadSpeed);
        preDownloadJob.setErrorCode(jsonObject.optInt("retryIntervalTime", 0));
        JSONArray pkgList = jsonObject.getJSONArray("pkgList");
        for (int i = 0; i < pkgList.length(); i++) {
            JSONObject pkgObj = (JSONObject) pkgList.get(i);
            PreDownloadPkg preDownloadPkg = PreDownloadPkg.parse(pkgObj);
            preDownloadJob.addPkg(preDownloadPkg);
        }

        return preDownloadJob;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public PreDownloadPkg getPkgByFileName(String fileName) {
        return pkgsByFileName.get(fileName);
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setAbsTotalSize(long absTotalSize) {
        this.absTotalSize = absTotalSize;
    }

    public void setEndReason(EndReason endReason) {
        this.endReason = endReason;
    }

    public void setStatus(PreDownloadJobStatus jobStatus) {
        status = jobStatus;
    }

    /**
     * Adds the size before indexing, so adding a second package with an already used URL or file
     * name replaces the map entry but still counts both sizes in totalSize.
     */
    public void addPkg(PreDownloadPkg preDownloadPkg) {
        totalSize += preDownloadPkg.getFileSize();
        fileTasks.put(preDownloadPkg.getFileSource().url, preDownloadPkg);
        pkgsByFileName.put(preDownloadPkg.getFileSource().fileName, preDownloadPkg);
    }

    public void setAllowDownload(boolean allowDownload) {
        this.allowDownload = allowDownload;
    }

    /**
     * Returns true only when the job status actually changes. endReason can be rewritten even when
     * it returns false, for example PROGRESS always resets it to NONE.
     */
    public boolean updateJobStatus(PreDownloadPkg.DownloadStatus pkgStatus) {
        LogUtil.debug("[tryUpdateJobStatus]: current: %s new: %s", status, pkgStatus);
        PreDownloadJobStatus newJobStatus = status;
        switch (pkgStatus) {
            case PROGRESS:
                // From INFO_FETCH_END or DOWNLOAD_PAUSE the job goes to DOWNLOAD_START. From any
                // other status, including DOWNLOAD_START, it goes to DOWNLOAD_PROGRESS, so the
                // first two PROGRESS reports after a start both return true and later ones return
                // false.
                newJobStatus = (status == PreDownloadJobStatus.INFO_FETCH_END || status == PreDownloadJobStatus.DOWNLOAD_PAUSE) ? PreDownloadJobStatus.DOWNLOAD_START : PreDownloadJobStatus.DOWNLOAD_PROGRESS;
                endReason = EndReason.NONE;
                break;
            case PAUSE:
                // The job pauses only when no package in fileTasks is still PROGRESS. Because the
                // loop reads each package's stored status, the reporting package must already hold
                // its new status, or its old PROGRESS value blocks the pause.
                boolean isAllPause = true;
                Iterator<Map.Entry<String, PreDownloadPkg>> iterator1 = fileTasks.entrySet().iterator();
                while (true) {
                    if (!iterator1.hasNext()) {
                        break;
                    }
                    Map.Entry<String, PreDownloadPkg> entry = iterator1.next();
                    if (entry.getValue().getStatus() == PreDownloadPkg.DownloadStatus.PROGRESS) {
                        isAllPause = false;
                        break;
                    }
                }
                if (isAllPause) {
                    endReason = EndReason.NONE;
                    newJobStatus = PreDownloadJobStatus.DOWNLOAD_PAUSE;
                }
                break;

            case COMPLETE:
                // The loop stops at the first package that is neither COMPLETE nor FAILED, so
                // anyFail matters only when every package has finished. Example: COMPLETE, FAILED,
                // COMPLETE gives FOLLOW_END with DOWNLOAD_ERROR. An empty job counts as all
                // finished with no failures, giving DOWNLOAD_COMPLETE.
                boolean isAllFinished = true;
                boolean anyFail = false;
                Iterator<Map.Entry<String, PreDownloadPkg>> iterator2 = fileTasks.entrySet().iterator();
                while (iterator2.hasNext()) {
                    Map.Entry<String, PreDownloadPkg> entry = iterator2.next();
                    // This local shadows the job's status field inside the loop; the comparison at
                    // the end still uses the field.
                    PreDownloadPkg.DownloadStatus status = entry.getValue().getStatus();
                    if (status == PreDownloadPkg.DownloadStatus.FAILED) {
                        anyFail = true;
                    }
                    if (status != PreDownloadPkg.DownloadStatus.COMPLETE && status != PreDownloadPkg.DownloadStatus.FAILED) {
                        isAllFinished = false;
                        break;
                    }
                }
                if (isAllFinished) {
                    if (anyFail) {
                        // job 失败
                        endReason = EndReason.DOWNLOAD_ERROR;
                        newJobStatus = PreDownloadJobStatus.FOLLOW_END;
                    } else {
                        // job 成功
                        endReason = EndReason.DOWNLOAD_COMPLETE;
                        newJobStatus = PreDownloadJobStatus.FOLLOW_END;

                    }
                }

                break;

            case FAILED:
                // The flag is true when every package is COMPLETE or FAILED, not only FAILED. So
                // one FAILED package plus two COMPLETE ones ends the job as FOLLOW_END with
                // DOWNLOAD_ERROR.
                boolean isAllFailed = true;
                Iterator<Map.Entry<String, PreDownloadPkg>> iterator3 = fileTasks.entrySet().iterator();
                while (iterator3.hasNext()) {
                    Map.Entry<String, PreDownloadPkg> entry = iterator3.next();
                    PreDownloadPkg.DownloadStatus status = entry.getValue().getStatus();
                    if (status != PreDownloadPkg.DownloadStatus.COMPLETE && status != PreDownloadPkg.DownloadStatus.FAILED) {
                        isAllFailed = false;
                    }
                }
                if (isAllFailed) {
                    // job 失败
                    endReason = EndReason.DOWNLOAD_ERROR;
                    newJobStatus = PreDownloadJobStatus.FOLLOW_END;
                }

                break;
            default:
                break;
        }

        if (newJobStatus == status) {
            return false;
        }
        status = newJobStatus;
        return true;
    }

    public EndReason getEndReason() {
        return endReason;
    }

    public PreDownloadPkg getPkgByUrl(String url) {
        return fileTasks.get(url);
    }

    /**
     * Returns the live map itself, so callers that add or remove entries through it bypass
     * pkgsByFileName and totalSize.
     */
    public HashMap<String, PreDownloadPkg> getFileTasks() {
        return fileTasks;
    }


    /**
     * Looks up by file name first because that is the key callers pass; an unknown name changes
     * nothing.
     */
    public void removePkg(String fileName) {
        PreDownloadPkg preDownloadPkg = pkgsByFileName.remove(fileName);
        if (preDownloadPkg != null) {
            fileTasks.remove(preDownloadPkg.getFileSource().url);
            totalSize -= preDownloadPkg.getFileSize();
        }
    }

    public PreDownloadJobStatus getStatus() {
        return status;
    }


    public void setErrorDetail(String errorDetail) {
        this.errorDetail = errorDetail;
    }

    // Job summary: needBgPreDownload (0/1), totalSize and fileList
    public String toJsonString() {
        // Returned unchanged when building the JSON throws.
        final String ERROR_JSON_STRING = "init_BgPreDownloadInfo";
        String jsonString = ERROR_JSON_STRING;
        try {
            JSONObject rootObject = new JSONObject();
            boolean needBgPreDownload = false;
            JSONArray jsonArray = new JSONArray();
            Iterator<Map.Entry<String, PreDownloadPkg>> iterator = fileTasks.entrySet().iterator();

            // The total is summed from the packages now in fileTasks instead of read from the
            // totalSize field.
            long tmpTotalSize = 0L;
            while (iterator.hasNext()) {
                Map.Entry<String, PreDownloadPkg> entry = iterator.next();
                PreDownloadPkg preDownloadPkg = entry.getValue();
                // One unfinished package with a nonzero size is enough to report needBgPreDownload
                // 1. Zero-size packages and packages that are COMPLETE or FAILED never set it.
                if (preDownloadPkg.getStatus() != PreDownloadPkg.DownloadStatus.FAILED && preDownloadPkg.getStatus() != PreDownloadPkg.DownloadStatus.COMPLETE && preDownloadPkg.getFileSize() != 0) {
                    needBgPreDownload = true;
                }
                tmpTotalSize += preDownloadPkg.getFileSize();
                jsonArray.put(preDownloadPkg.toJson());
            }
            rootObject.put("needBgPreDownload", needBgPreDownload ? 1 : 0);
            rootObject.put("totalSize", tmpTotalSize);
            rootObject.put("fileList", jsonArray);
            if (jobType == 2) {
                // 通过 task 拉起接口下载目标文件
                rootObject.put("jobType", jobType);
            }
            if (BgPreDownloadManager.getInstance().getChooseDownloader() == DownloaderLibType.KOG) {
                rootObject.put("absTotalSize", absTotalSize);
            }
            jsonString = rootObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonString;
    }

    /**
     * Averages package progress, counting a FAILED package as 100 so failures do not hold the
     * total back. Integer division truncates: one FAILED and one at 45 gives (100 + 45) / 2 = 72.
     * An empty job returns -1 before any division.
     */
    public int getTotalProgress() {
        int progress = -1;
        int errorPercent = 100;
        int totalProgress = 0;
        if (!hasPkgs()) {
            return progress;
        }

        int pkgCount = fileTasks.size();
        for (Map.Entry<String, PreDownloadPkg> entry : fileTasks.entrySet()) {
            PreDownloadPkg preDownloadPkg = entry.getValue();
            if (preDownloadPkg.getStatus().equals(PreDownloadPkg.DownloadStatus.FAILED)) {
                totalProgress += errorPercent;
            } else {
                totalProgress += preDownloadPkg.progress;
            }
        }
        progress = totalProgress/pkgCount;
        LogUtil.i("MGPA-PreDownloadJobInfo","getTotalProgress: "+progress);
        return progress;
    }

    public long getTotalSize() {
        return totalSize;
    }

    /**
     * Uses the same "finished" rule as updateJobStatus: COMPLETE and FAILED both count as done.
     */
    public boolean hasUnfinishedPkg() {
        Iterator<Map.Entry<String, PreDownloadPkg>> iterator = fileTasks.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, PreDownloadPkg> entry = iterator.next();
            PreDownloadPkg.DownloadStatus status = entry.getValue().getStatus();
            if (status != PreDownloadPkg.DownloadStatus.COMPLETE && status != PreDownloadPkg.DownloadStatus.FAILED) {
                return true;
            }
        }
        return false;
    }

    public boolean isAllowDownload() {
        return allowDownload;
    }

    public boolean hasPkgs(){
        return fileTasks.size() > 0;
    }

    /**
     * Uses the same averaging as getTotalProgress, including -1 for an empty job, but reports the
     * totalSize field rather than a fresh sum. On a JSON error it returns a fixed error object
     * with progress 0 and status -1.
     */
    public String toReportJson() {
        try {
            JSONObject rootObject = new JSONObject();
            JSONObject bgPreObject = new JSONObject();
            int progress = 0;
            bgPreObject.put("totalSize", totalSize);
            int pkgCount = fileTasks.size();
            JSONArray jsonArray = new JSONArray();
            for (Map.Entry<String, PreDownloadPkg> entry : fileTasks.entrySet()) {
                PreDownloadPkg preDownloadPkg = entry.getValue();
                jsonArray.put(preDownloadPkg.toJson());

                if (preDownloadPkg.getStatus().equals(PreDownloadPkg.DownloadStatus.FAILED)) {
                    progress += 100;
                } else {
                    progress += preDownloadPkg.progress;
                }
            }
            bgPreObject.put("progress", pkgCount == 0 ? -1 : progress / pkgCount);
            bgPreObject.put("fileList", jsonArray);
            rootObject.put("BgPreDownload", bgPreObject);
            return rootObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "{\"progress\":0,\"status\":-1,\"msg\":\"TGPA BgPreDownload error\"}";
        }
    }

    /**
     * Clears packages, size, status, end reason and error text. jobType, allowDownload, errorCode
     * and absTotalSize keep their values.
     */
    public void reset() {
        fileTasks.clear();
        pkgsByFileName.clear();
        endReason = EndReason.NONE;
        errorDetail = "";
        status = PreDownloadJobStatus.JOB_CREATE;
        totalSize = 0;
    }

    @Override
    public String toString() {
        return "PreDownloadJob{" +
                "fileTasks=" + fileTasks +
                ", endReason=" + endReason +
                ", errorDetail='" + errorDetail + '\'' +
                ", status=" + status +
                ", totalSize=" + totalSize +
                ", isAllowDownload=" + allowDownload +
                '}';
    }


}
