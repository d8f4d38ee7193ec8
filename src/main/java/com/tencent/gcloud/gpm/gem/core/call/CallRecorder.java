/*
 * Counts named calls in a map and reports them together as one event, then clears the counts so
 * that each report covers only the calls since the last one. The constructor schedules
 * mCallReportTask on the given Handler. Each run of the task reports and then schedules itself
 * again one interval later. Stopping any activity also posts the task, which gives an early flush.
 * If the handler or the report helper is null, nothing is scheduled, so recorded counts are never
 * sent.
 */
package com.tencent.gcloud.gpm.gem.core.call;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.tencent.gcloud.gpm.gem.base.lifecycle.ActivityLifecycleCallbacksWrapper;
import com.tencent.gcloud.gpm.gem.base.lifecycle.ActivityLifecycleDetector;
import com.tencent.gcloud.gpm.gem.base.report.GemReportHelper;
import com.tencent.gcloud.gpm.gem.base.utils.CollectionCompat;
import com.tencent.gcloud.gpm.utils.GPMLogger;

import java.util.Iterator;
import java.util.Map;

public final class CallRecorder {

    /**
     * CallRecorder 默认的调用统计上报间隔，单位 ms
     */
    public static final long DEFAULT_CALL_REPORT_INTERVAL_MILLS = 60000L;

    private static final String CALL_STAT_EVENT_NAME = "gsdk_model_call_stat";
    private static final String CALL_STAT_KEY = "mode";

    /**
     * 每个 CALL 最小容量， 一个调用: 一对 "class_id_fun:call_count,"
     */
    private static final int EACH_CALL_MIN_CAPACITY = 4;

    private GemReportHelper mGemReportHelper = null;
    /**
     * Volatile because the setter may run on a different thread from the handler. The task reads
     * this value each time it reschedules, so a new interval applies only after the next run.
     */
    private volatile long mCallReportIntervalMills;
    private Handler mReportHandler = null;

    /**
     * Maps each "class_id_fun" description to its call count. Every read and write of this map
     * synchronizes on the map itself.
     */
    private final Map<String, Integer> mCall2CountMap = CollectionCompat.createMap();

    public CallRecorder(Handler reportHandler,
                        GemReportHelper gemReportHelper,
                        long callReportIntervalMills) {
        try {
            if (reportHandler == null
                || gemReportHelper == null) {
                return;
            }

            // A zero or negative interval falls back to 60000 ms.
            long reportIntervalMills = callReportIntervalMills <= 0 ?
                    DEFAULT_CALL_REPORT_INTERVAL_MILLS : callReportIntervalMills;

            mReportHandler = reportHandler;
            mGemReportHelper = gemReportHelper;
            mCallReportIntervalMills = reportIntervalMills;

            // The first report comes one full interval after construction.
            mReportHandler.postDelayed(mCallReportTask, mCallReportIntervalMills);
            ActivityLifecycleDetector.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacksWrapper() {
                @Override
                public void onActivityStopped(Activity activity) {
                    super.onActivityStopped(activity);
                    try {
                        // Posting, instead of calling report directly, keeps report and the
                        // rescheduling on the handler's thread.
                        mReportHandler.post(mCallReportTask);
                    } catch (Throwable e) {
                    }
                }
            });
        } catch (Throwable e) {
            ;
        }
    }

    /**
     * 设置调用上报间隔
     * @param callReportIntervalMills 调用上报间隔
     */
    public void setCallReportIntervalMills(long callReportIntervalMills) {
        // This does not cancel the delayed post already pending, so the old interval still applies
        // once before the new one takes over.
        mCallReportIntervalMills = callReportIntervalMills <= 0 ?
                DEFAULT_CALL_REPORT_INTERVAL_MILLS : callReportIntervalMills;
    }

    /**
     * 记录一次调用
     * @param cls_fun_desc 调用描述 "class_id_fun" 格式的描述
     */
    public void record(String cls_fun_desc) {
        if (TextUtils.isEmpty(cls_fun_desc)) {
            return;
        }
        GPMLogger.d("CallRecorder record: " + cls_fun_desc);
        // The containsKey, get and put steps share one lock, so two threads recording the same
        // description cannot lose an increment.
        synchronized (mCall2CountMap) {
            if (mCall2CountMap.containsKey(cls_fun_desc)) {
                int count = mCall2CountMap.get(cls_fun_desc) + 1;
                mCall2CountMap.put(cls_fun_desc, count);
            } else {
                mCall2CountMap.put(cls_fun_desc, 1);
            }
        }
    }

    private void report() {
        // Returning early keeps empty reports from being sent. It also means callStat2String is
        // only reached with at least one entry, because nothing else clears the map.
        synchronized (mCall2CountMap) {
            if (mCall2CountMap.isEmpty()) {
                return;
            }
        }
        if (mGemReportHelper == null) {
            return;
        }
        Map<String, String> stringMap = CollectionCompat.createMap(1);
        stringMap.put(CALL_STAT_KEY, callStat2String());
        mGemReportHelper.reportEvent(CALL_STAT_EVENT_NAME, stringMap);
    }

    private String callStat2String() {
        // Sizes the buffer at 4 chars per entry. The size is read outside the lock and serves only
        // as a capacity hint.
        StringBuilder strBuilder = new StringBuilder(mCall2CountMap.size() * EACH_CALL_MIN_CAPACITY);
        synchronized (mCall2CountMap) {
            Iterator<Map.Entry<String, Integer>> entryIt =
                     mCall2CountMap.entrySet().iterator();
            while (entryIt.hasNext()) {
                Map.Entry<String, Integer> nextEntry = entryIt.next();
                // class_id + fun
                strBuilder.append(nextEntry.getKey());
                strBuilder.append(':');

                // call count
                strBuilder.append(nextEntry.getValue());
                strBuilder.append(',');
            }
            // Clearing in the same lock as the iteration means any call recorded after the
            // snapshot lands in the next report and is not lost.
            mCall2CountMap.clear();
        }

        // 去掉尾部 ,
        strBuilder.setLength(strBuilder.length() - 1);
        return strBuilder.toString();
    }

    private final Runnable mCallReportTask = new Runnable() {

        @Override
        public void run() {
            try {
                report();
                // Removing the pending callback first leaves exactly one scheduled run. Without
                // it, the extra post from onActivityStopped would start a second repeating chain.
                mReportHandler.removeCallbacks(mCallReportTask);
                mReportHandler.postDelayed(mCallReportTask, mCallReportIntervalMills);
            } catch (Throwable e) {
            }
        }
    };
}
