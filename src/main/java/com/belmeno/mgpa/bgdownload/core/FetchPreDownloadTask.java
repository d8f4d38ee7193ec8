/*
 * A repeatable task that, when the scheduler runs it, marks the shared job as fetch-started and
 * clears its end reason. It then asks the fetcher to request a job from fetchUrl and passes a
 * handler that carries the chain forward.
 */
package com.belmeno.mgpa.bgdownload.core;

import com.belmeno.mgpa.bgdownload.EndReason;
import com.belmeno.mgpa.bgdownload.PreDownloadJobStatus;
import com.belmeno.mgpa.toolkit.util.LogUtil;

/**
 * 拉取下载任务的task
 */
class FetchPreDownloadTask extends Task.RepeatableTask {
    final CommonDownloadFunction owner;

    FetchPreDownloadTask(CommonDownloadFunction pm) {
        owner = pm;
    }

    @Override
    public void run() {
        LogUtil.d(CommonDownloadFunction.TAG, "[fetchPreDownloadTask]: execute fetchDownloadTask Hotfix");
        owner.job.setStatus(PreDownloadJobStatus.INFO_FETCH_START);
        owner.job.setEndReason(EndReason.NONE);
        owner.fetcher.requestTaskDownloadJob(fetchUrl, owner.scheduler, new FetchResultHandler(this));
    }
}
