// Stand-in for androidx.window:window-java's WindowInfoTrackerCallbackAdapter (not served): collects the tracker's layout flow for each listener and hands every value to it on the listener's executor.
package androidx.window.java.layout;

import android.app.Activity;

import androidx.core.util.Consumer;
import androidx.window.layout.WindowInfoTracker;
import androidx.window.layout.WindowLayoutInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.ExecutorsKt;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

public class WindowInfoTrackerCallbackAdapter {
    private final WindowInfoTracker tracker;
    private final Map<Consumer<WindowLayoutInfo>, Job> collectors = new HashMap<>();

    public WindowInfoTrackerCallbackAdapter(WindowInfoTracker tracker) {
        this.tracker = tracker;
    }

    /** A consumer added again replaces its earlier collection. */
    public void addWindowLayoutInfoListener(Activity activity, Executor executor, Consumer<WindowLayoutInfo> consumer) {
        Flow<WindowLayoutInfo> layouts = tracker.windowLayoutInfo(activity);
        FlowCollector<WindowLayoutInfo> handOn = (info, continuation) -> {
            consumer.accept(info);
            return Unit.INSTANCE;
        };
        Job job = BuildersKt.launch(CoroutineScopeKt.CoroutineScope(ExecutorsKt.from(executor)),
                EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                (scope, continuation) -> layouts.collect(handOn, continuation));
        synchronized (collectors) {
            Job earlier = collectors.put(consumer, job);
            if (earlier != null) {
                earlier.cancel(null);
            }
        }
    }

    public void removeWindowLayoutInfoListener(Consumer<WindowLayoutInfo> consumer) {
        Job job;
        synchronized (collectors) {
            job = collectors.remove(consumer);
        }
        if (job != null) {
            job.cancel(null);
        }
    }
}
