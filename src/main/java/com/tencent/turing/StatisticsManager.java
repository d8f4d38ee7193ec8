package com.tencent.turing;

import java.io.File;

/**
 * Keeps the SDK's counters: the current session's counters in memory, each session's joined line
 * in its own file under files/turing_smi/st.
 */
public class StatisticsManager {
    final TuringEnvironment mContext;
    private final StatisticsHolder holder = new StatisticsHolder();

    public static class StatisticsHolder {
        public final CounterStore counterStore = new CounterStore();
    }

    public StatisticsManager(TuringEnvironment context) {
        this.mContext = context;
    }

    public StatisticsHolder getStatistics() {
        return this.holder;
    }

    File getDirectory() {
        return new File(this.mContext.getAppContext().getFilesDir(), "turing_smi/st");
    }

    public void saveStatistics(String sessionId, String line) {
        if (line != null) {
            FileUtil.write(new File(getDirectory(), sessionId), line.getBytes());
        }
    }
}
