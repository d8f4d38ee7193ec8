/*
 * Handles the fetch result for FetchPreDownloadTask. On error it marks the current job ended with
 * FETCH_TASKS_FAIL and reports the code. On success it replaces the owner's job, reports success
 * and posts the chained next task to the same scheduler.
 */
package com.belmeno.mgpa.bgdownload.core;

import com.belmeno.mgpa.bgdownload.EndReason;
import com.belmeno.mgpa.bgdownload.PreDownloadJobStatus;
import com.belmeno.mgpa.toolkit.util.LogUtil;

/**
 * 拉取下载任务结果回调
 */
class FetchResultHandler implements PreDownloadModel.Callback<PreDownloadJob> {

    final FetchPreDownloadTask task;

    FetchResultHandler(FetchPreDownloadTask task) {
        this.task = task;
    }

    @Override
    public void onError(int code) {
        task.owner.job.setEndReason(EndReason.FETCH_TASKS_FAIL);
        task.owner.job.setStatus(PreDownloadJobStatus.FOLLOW_END);
        task.owner.job.setErrorDetail(String.valueOf(code));
        DownloadReporter.reportHotfixAction("0", String.valueOf(code));
    }

    @Override
    public void onSuccess(PreDownloadJob job) {
        LogUtil.d(CommonDownloadFunction.TAG, "[onSuccess]: fetch download task: " + job);
        // A null result keeps the old job, sends no report and does not start the next task.
        if (job == null) {
            return;
        }

        // Replacing the whole job drops earlier packages, so later SDK events for their URLs are
        // ignored.
        task.owner.job = job;
        task.owner.job.setEndReason(EndReason.NONE);
        task.owner.job.setStatus(PreDownloadJobStatus.INFO_FETCH_END);

        DownloadReporter.reportHotfixAction("1", "");
        if (task.nextTask != null) {
            task.owner.scheduler.post(task.nextTask);
        }
    }
}
