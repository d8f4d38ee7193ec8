/*
 * Manages one master engine. start reuses the current engine, or replaces it when it is dead or
 * set up for another gesture type, then attaches the caller's builder and callback. isRunning,
 * stop and stopImmediately forward to the current engine and return false when there is none. The
 * engine field is the only state and has no locking.
 */
package com.tencent.turing;

import com.tencent.turingsmi.sdk.GestureType;
import com.tencent.turingsmi.sdk.StartConfig;
import com.tencent.turingsmi.sdk.StopConfig;

public class MasterEngineModule implements EngineController {
    private BaseTuringModule engine;
    private TuringEnvironment moduleContext;

    public MasterEngineModule(TuringEnvironment moduleContext) {
        this.moduleContext = moduleContext;
    }

    private TuringEnvironment getModuleContext() {
        return moduleContext;
    }

    @Override
    public boolean start(StartConfig.Builder builder, StartCallback startCallback) {
        BaseTuringModule baseTuringModule = engine;
        // A dead engine is dropped first so the branch below creates a fresh one.
        if (baseTuringModule != null && !baseTuringModule.isAlive()) {
            engine = null;
        }
        if (engine != null) {
            // On a gesture type change the old engine is destroyed before its replacement is
            // built.
            if (builder.getGestureType() != engine.getBuilder().getGestureType()) {
                engine.destroy();
                engine = new MasterEngine("master_engine", getModuleContext());
            }
        } else {
            engine = new MasterEngine("master_engine", getModuleContext());
        }
        return engine.attachListener(builder, startCallback);
    }

    @Override
    public boolean isRunning() {
        BaseTuringModule baseTuringModule = engine;
        if (baseTuringModule != null) {
            // Running is whatever canStop reports for the current engine.
            return baseTuringModule.canStop();
        }
        return false;
    }

    @Override
    public boolean stop(StopConfig.Builder builder) {
        BaseTuringModule baseTuringModule = engine;
        if (baseTuringModule != null) {
            StartConfig.Builder builder2 = baseTuringModule.getBuilder();
            // The timeout is 30 only when the current config is GESTURETYPE_SINGLE; any other type
            // or a null builder gives 0.
            return engine.stopWithTimeout(builder, (long) ((builder2 == null || builder2.getGestureType() != GestureType.GESTURETYPE_SINGLE) ? 0 : 30));
        }
        return false;
    }

    /** Stops at once: a gesture in progress is finished without waiting. */
    @Override
    public boolean stopImmediately() {
        if (engine != null) {
            // A null stop config is passed along with the zero timeout.
            return engine.stopWithTimeout(null, 0);
        }
        return false;
    }
}
