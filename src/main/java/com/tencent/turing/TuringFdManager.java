/*
 * Singleton wrapper around an external SDK that exposes a device id once that SDK reports success.
 * init stores the environment, builds and initializes the SDK, then posts an SdkStatusTask to the
 * async worker, which sets sdkReady. Until the flag is true, getDeviceId returns null and posts
 * another check, so a later call can succeed. init must run first, since the other methods read
 * moduleContext.
 */
package com.tencent.turing;

import java.util.concurrent.atomic.AtomicBoolean;

public class TuringFdManager
{
    private static final TuringFdManager INSTANCE = new TuringFdManager();
    TuringEnvironment moduleContext;
    /**
     * Written by SdkStatusTask on the worker and read by callers of getDeviceId, hence atomic.
     */
    AtomicBoolean sdkReady = new AtomicBoolean(false);

    private TuringFdManager()
    {
    }

    public static TuringFdManager getInstance()
    {
        return INSTANCE;
    }

    private com.tencent.turingfd.sdk.game.A fetchSdkInfo()
    {
        if (this.sdkReady.get())
            return com.tencent.turingfd.sdk.game.aa.g(this.moduleContext.getAppContext());
        scheduleStatusCheck();
        return null;
    }

    public void init(TuringEnvironment paramTuringEnvironment)
    {
        this.moduleContext = paramTuringEnvironment;
        com.tencent.turingfd.sdk.game.ba.a(paramTuringEnvironment.getAppContext(), new AlwaysTrueListener(this)).a(paramTuringEnvironment.getJob().getTInfoProvider()).i(5000).build().init();
        scheduleStatusCheck();
    }

    public String getDeviceId()
    {
        com.tencent.turingfd.sdk.game.A localA = fetchSdkInfo();
        if (localA == null)
            return null;
        // Returns null for any non-zero error code, even after the flag is set.
        if (localA.getErrorCode() == 0)
            return localA.g();
        return null;
    }

    private void scheduleStatusCheck()
    {
        this.moduleContext.getAsyncWorker().post(new SdkStatusTask(this));
    }
}
