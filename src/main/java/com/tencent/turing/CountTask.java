/*
 * Adds an increment to one numbered counter in the statistics manager's counter store. It then
 * writes the session id and the joined counter string back through the manager, and sends any
 * failure to the context's exception handler.
 */
package com.tencent.turing;

import android.text.TextUtils;

class CountTask extends BaseTask {
    final int addValue;
    final int counterKey;
    final StatisticsManager manager;

    CountTask(StatisticsManager manager, int key, int increment) {
        this.manager = manager;
        this.counterKey = key;
        this.addValue = increment;
    }

    @Override
    public void doRun() {
        // Holding the manager's monitor serializes this read-modify-write with other tasks that
        // lock the same manager, such as the statistics deletion task.
        synchronized (this.manager) {
            StatisticsManager.StatisticsHolder sh = this.manager.getStatistics();
            CounterStore counterStore = null;
            if (sh != null) {
                counterStore = sh.counterStore;
            }
            if (counterStore == null) {
                return;
            }
            String value = counterStore.getCounter(this.counterKey);
            int incr = this.addValue;
            // Counters are kept as decimal strings: a stored "3" plus an increment of 2 is saved
            // as "5". A missing slot just takes the increment, and a non-numeric stored value
            // throws NumberFormatException.
            if (!TextUtils.isEmpty(value)) {
                incr = this.addValue + Integer.valueOf(value).intValue();
            }
            counterStore.putCounter(this.counterKey, String.valueOf(incr));
            String sessionId = counterStore.getSessionId();
            String counter = counterStore.joinCounters();
            this.manager.saveStatistics(sessionId, counter);
        }
    }

    @Override
    public void handleCatchException(Throwable t) {
        if (!(this.manager.mContext == null || this.manager.mContext.getExceptionHandler() == null)) {
            this.manager.mContext.getExceptionHandler().handleCatchException(t, "countingStatistics");
        }
    }
}
