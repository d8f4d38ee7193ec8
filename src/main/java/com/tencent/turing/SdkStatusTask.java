/*
 * Task for the async worker that queries the external SDK and sets the manager's sdkReady to
 * whether it reported error code 0.
 */
package com.tencent.turing;

class SdkStatusTask extends BaseTask
{
    final TuringFdManager manager;

    SdkStatusTask(TuringFdManager paramTuringFdManager)
    {
        manager = paramTuringFdManager;
    }

    @Override
    public void doRun()
    {
        com.tencent.turingfd.sdk.game.A localA = com.tencent.turingfd.sdk.game.aa.g(manager.moduleContext.getAppContext());
        manager.sdkReady.set(localA.getErrorCode() == 0);
    }
}
