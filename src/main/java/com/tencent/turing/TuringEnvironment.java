/*
 * Central context object that owns the helpers and managers of one module instance and lets them
 * reach each other. It keeps the application context rather than the one passed in, creates its
 * cache and config managers, event and state helpers and sensor state up front, and substitutes a
 * default job when none is given. The async worker and exception handler are not created here;
 * they are attached later through the setters, and AsyncWorker registers itself when constructed.
 */
package com.tencent.turing;

import android.content.Context;

import com.tencent.turingsmi.sdk.TuringSMIConfig;
import com.tencent.turingsmi.sdk.TuringSMIJob;

public class TuringEnvironment {
    private Context mAppContext;
    private StateHelper stateHelper;
    private EventHelper eventHelper;
    private AsyncWorker asyncWorker;
    private ExceptionHandler exceptionHandler;
    private SensorState mValue;
    private TuringSMIJob job;
    /**
     * These field initializers run before the constructor body, so both managers receive this
     * before mAppContext and the other fields are set.
     */
    private final CacheManager cacheManager = new CacheManager(this);
    private final ConfigManager configManager = new ConfigManager(this);

    public TuringEnvironment(Context context, TuringSMIJob job) {
        if (context != null) {
            context = context.getApplicationContext();
        }
        this.mAppContext = context;
        this.mValue = new SensorState();
        this.eventHelper = new EventHelper(this);
        this.stateHelper = new StateHelper(this);
        setJob(job);
    }

    public Context getAppContext() {
        return this.mAppContext;
    }

    public CacheManager getCacheManager() {
        return this.cacheManager;
    }

    public ConfigManager getConfigManager() {
        return this.configManager;
    }

    public AsyncWorker getAsyncWorker() {
        return this.asyncWorker;
    }

    public ExceptionHandler getExceptionHandler() {
        return this.exceptionHandler;
    }

    public EventHelper getEventHelper() {
        return this.eventHelper;
    }

    public void setExceptionHandler(ExceptionHandler exceptionHandler) {
        this.exceptionHandler = exceptionHandler;
    }

    public SensorState getValueStore() {
        return this.mValue;
    }

    public StateHelper getStateHelper() {
        return this.stateHelper;
    }

    public TuringSMIJob getJob() {
        return this.job;
    }

    public void setAsyncWorker(AsyncWorker asyncWorker) {
        this.asyncWorker = asyncWorker;
    }

    private void setJob(TuringSMIJob job) {
        this.job = job;
        if (this.job == null) {
            this.job = new TuringSMIJob.Builder().setTuringSMIConfig(new TuringSMIConfig()).build();
        }
    }
}
