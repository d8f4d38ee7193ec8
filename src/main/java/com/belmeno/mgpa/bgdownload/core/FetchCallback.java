/*
 * Receives the answer to the job request that FetchTask makes. A failure ends the owner's current
 * job with FETCH_TASKS_FAIL, stores the error code as its detail, notifies listeners and reports
 * '0'. A non-null job replaces the owner's current job, is marked fetched, has stray downloader
 * tasks cleared, is announced and reported '1', and then the chained next task, if any, is posted.
 */
package com.belmeno.mgpa.bgdownload.core;

import com.belmeno.mgpa.bgdownload.EndReason;
import com.belmeno.mgpa.bgdownload.PreDownloadJobStatus;
import com.belmeno.mgpa.toolkit.util.LogUtil;

class FetchCallback implements PreDownloadModel.Callback<PreDownloadJob> {
    final FetchTask fetchTask;

    FetchCallback(FetchTask fetchTask) {
        this.fetchTask = fetchTask;
    }

    @Override
    public void onError(int errorCode) {
        fetchTask.owner.currentJob.setEndReason(EndReason.FETCH_TASKS_FAIL);
        fetchTask.owner.currentJob.setStatus(PreDownloadJobStatus.FOLLOW_END);
        fetchTask.owner.currentJob.setErrorDetail(String.valueOf(errorCode));
        fetchTask.owner.notifyJobStatus(fetchTask.owner.currentJob.getStatus(), fetchTask.owner.currentJob);

        // 上报
        DownloadReporter.reportAction("0", String.valueOf(errorCode));
    }

    @Override
    public void onSuccess(PreDownloadJob jobInfo) {
        LogUtil.d("MGPA-PreDownloadCoreImp", "[onSuccess]: fetchPreDownloadJob: " + jobInfo);

        // A null job changes nothing: no notification, no report and no next task.
        if (jobInfo == null) return;

        // 更新任务
        fetchTask.owner.currentJob = jobInfo;
        fetchTask.owner.currentJob.setEndReason(EndReason.NONE);
        fetchTask.owner.currentJob.setStatus(PreDownloadJobStatus.INFO_FETCH_END);
        fetchTask.owner.clearHistoryTasks(fetchTask.owner.currentJob);
        fetchTask.owner.notifyJobStatus(fetchTask.owner.currentJob.getStatus(), fetchTask.owner.currentJob);

        // 上报
        DownloadReporter.reportAction("1", "");

        // start() chains the download task here, while recover() sets it to null so a fetch does
        // not start downloading.
        if (fetchTask.nextTask != null) {
            fetchTask.owner.executor.post(fetchTask.nextTask);
        }
    }
}
