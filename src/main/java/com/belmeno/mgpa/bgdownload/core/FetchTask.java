/*
 * Runs on the owner's executor to refresh the owner's current job: it marks the job
 * INFO_FETCH_START with no end reason, tells listeners, then asks the package store for a new job,
 * with FetchCallback handling the answer.
 */
package com.belmeno.mgpa.bgdownload.core;

import com.belmeno.mgpa.bgdownload.EndReason;
import com.belmeno.mgpa.bgdownload.PreDownloadJobStatus;
import com.belmeno.mgpa.toolkit.util.LogUtil;

class FetchTask extends Task {
    final PreDownloadCoreImpl owner;

    FetchTask(PreDownloadCoreImpl owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        LogUtil.d("MGPA-PreDownloadCoreImp", "[fetchPreDownloadTask]: execute fetchDownloadTask");

        owner.currentJob.setStatus(PreDownloadJobStatus.INFO_FETCH_START);
        owner.currentJob.setEndReason(EndReason.NONE);
        owner.notifyJobStatus(owner.currentJob.getStatus(), owner.currentJob);

        owner.pkgStore.requestDownloadJob(owner.executor, new FetchCallback(this));
    }
}
