package com.tencent.turing;

import android.os.Message;
import com.tencent.turingsmi.sdk.StartConfig;
import com.tencent.turingsmi.sdk.StopConfig;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The capture engine. While started it lets the touch task hand touches to the touch handler;
 * each gesture the handler starts turns the sensors on, and when it ends the recorded samples and
 * touch events become one report for the start callback.
 */
public class MasterEngine extends BaseTuringModule {
    static final int MSG_DATA = 3;
    static final int MSG_PROCESS = 4;

    /** Hands the samples of the gesture that ended to the engine, then has it build the report. */
    public interface Flusher {
        void flush();
    }

    private final TouchTask touchTask;
    private final SensorTask sensorTask;
    private final HashMap<Integer, List<Sample>> samples = new HashMap<>();
    private final List<TouchEventInfo> touches = new ArrayList<>();
    private volatile Flusher flusher;

    static class Tasks extends TaskHost {
        @Override
        protected void initTasks() {
        }
    }

    public MasterEngine(String name, TuringEnvironment moduleContext) {
        super(name, moduleContext, new Tasks());
        this.touchTask = new TouchTask(this);
        this.sensorTask = new SensorTask(moduleContext, this);
        this.moduleHost.getTaskHolder().addTask(this.touchTask);
        this.moduleHost.getTaskHolder().addTask(this.sensorTask);
    }

    public Flusher getFlusher() {
        return this.flusher;
    }

    @Override
    public boolean attachListener(StartConfig.Builder builder, MarkerInterface listener) {
        if (builder == null || !canStart()) {
            return false;
        }
        super.attachListener(builder, listener);
        this.monitorConfig = builder;
        registerGestureListener();
        executeTask(this.touchTask);
        return registerMonitor();
    }

    @Override
    public boolean canStart() {
        return !this.touchTask.isRunning();
    }

    @Override
    public boolean canStop() {
        return this.touchTask.isRunning();
    }

    /** A gesture began: record the sensors. */
    @Override
    public void start() {
        this.flusher = () -> {
            this.sensorTask.flush();
            sendEmpty(MSG_PROCESS);
        };
        executeTask(this.sensorTask);
    }

    /** The gesture ended: stop the sensors and build its report. */
    @Override
    public void stop() {
        toggleRunning(this.sensorTask);
        post(new FlushTask(this));
    }

    /**
     * Stops taking touches; a gesture in progress is finished after the timeout, or dropped when
     * the stop config wants no samples.
     */
    @Override
    public boolean stopWithTimeout(StopConfig.Builder builder, long timeout) {
        unregisterMonitor();
        toggleRunning(this.touchTask);
        if (this.sensorTask.isRunning()) {
            if (builder == null || builder.isNeedSamples()) {
                postDelayed(new BaseTask() {
                    @Override
                    public void doRun() {
                        stop();
                    }
                }, timeout);
            } else {
                toggleRunning(this.sensorTask);
                this.flusher = null;
                // The gesture is dropped whole: its buffered samples reach the engine, which then
                // discards them with the touches and samples it holds for the gesture.
                this.sensorTask.flush();
                post(new BaseTask() {
                    @Override
                    public void doRun() {
                        samples.clear();
                        touches.clear();
                    }
                });
            }
        }
        return true;
    }

    @Override
    public void destroy() {
        stopWithTimeout(StopConfig.build().setNeedSamples(false), 0);
        release();
    }

    @Override
    public void onResult(int code, TrackReport report) {
        onMasterData(code, report);
    }

    @Override
    public void dispatchMessage(Message msg) {
        if (msg.what == MSG_DATA && msg.arg1 == 1) {
            for (Sample sample : (List<Sample>) msg.obj) {
                List<Sample> list = this.samples.get(sample.type);
                if (list == null) {
                    list = new ArrayList<>();
                    this.samples.put(sample.type, list);
                }
                list.add(sample);
            }
        } else if (msg.what == MSG_DATA && msg.arg1 == 11) {
            this.touches.add((TouchEventInfo) msg.obj);
        } else if (msg.what == MSG_PROCESS) {
            HashMap<Integer, List<Sample>> gestureSamples = new HashMap<>(this.samples);
            List<TouchEventInfo> gestureTouches = new ArrayList<>(this.touches);
            this.samples.clear();
            this.touches.clear();
            new TrackResultProcessor(this.mModuleContext, this).process(gestureSamples, gestureTouches, new ArrayList<>(), this);
        }
    }
}
