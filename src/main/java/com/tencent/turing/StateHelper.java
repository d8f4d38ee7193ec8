package com.tencent.turing;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Counts the SDK's events (slot 0 init, 3 start, 4 to 6 capture results) on the async worker and
 * reads the saved counters back for a report.
 */
public class StateHelper {
    private final TuringEnvironment environment;
    private final StatisticsManager manager;

    public StateHelper(TuringEnvironment environment) {
        this.environment = environment;
        this.manager = new StatisticsManager(environment);
    }

    private void execute(BaseTask task) {
        AsyncWorker worker = this.environment.getAsyncWorker();
        if (worker != null) {
            worker.post(task);
        } else {
            task.run();
        }
    }

    public void addCount(int type, int count) {
        execute(new CountTask(this.manager, type, count));
    }

    /** Each saved session file with its line. */
    public Map<File, String> loadStatistics() {
        Map<File, String> map = new HashMap<>();
        File[] files = this.manager.getDirectory().listFiles();
        if (files != null) {
            for (File file : files) {
                byte[] data = FileUtil.read(file);
                if (data != null) {
                    map.put(file, new String(data));
                }
            }
        }
        return map;
    }

    /** The sessions' counters added slot by slot, joined with '_'; null when there are none. */
    public String buildStatistics(Map<File, String> statistics) {
        CounterStore sum = new CounterStore();
        for (Map.Entry<File, String> entry : statistics.entrySet()) {
            sum.mergeFromFile(entry.getKey(), entry.getValue());
        }
        return sum.joinCounters();
    }

    public void removeStatistics(Map<File, String> statistics) {
        if (statistics != null && !statistics.isEmpty()) {
            execute(new DeleteStatisticsTask(this.manager, statistics));
        }
    }
}
