/*
 * Deletes the file given by each key of a statistics map while holding the manager's monitor.
 * Failures go to the context's exception handler under the task's own tag.
 */
package com.tencent.turing;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

class DeleteStatisticsTask extends BaseTask {
    final StatisticsManager manager;
    final Map statisticsMap;

    DeleteStatisticsTask(StatisticsManager manager, Map statisticsMap) {
        this.manager = manager;
        this.statisticsMap = statisticsMap;
    }

    @Override
    public void doRun() {
        synchronized (this.manager) {
            // Only the keys are used, each cast to File, and the map's values are ignored.
            for (Iterator iterator = this.statisticsMap.entrySet().iterator(); iterator.hasNext();) {
                Map.Entry entry = (Map.Entry) iterator.next();
                FileUtil.deleteFile(((File) entry.getKey()).getPath());
            }
        }
    }

    @Override
    public void handleCatchException(Throwable t) {
        if (!(this.manager.mContext == null || this.manager.mContext.getExceptionHandler() == null)) {
            this.manager.mContext.getExceptionHandler().handleCatchException(t, "delStatisticsStorage");
        }
    }
}
