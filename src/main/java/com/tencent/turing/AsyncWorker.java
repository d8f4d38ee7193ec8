/*
 * Worker that registers itself with its environment when it is created. Any error it dispatches
 * goes to that environment's exception handler, tagged as coming from the async worker, and is
 * dropped if either is missing.
 */
package com.tencent.turing;

public class AsyncWorker extends BaseWorker {
    private TuringEnvironment mModuleContext;

    public AsyncWorker(TuringEnvironment context, String name, int priority) {
        super(name, priority);
        this.mModuleContext = context;
        // A null context is allowed; the worker then stays unregistered and its errors are
        // discarded.
        if (this.mModuleContext != null) {
            this.mModuleContext.setAsyncWorker(this);
        }
    }

    @Override
    public void dispatchError(Throwable exception) {
        if (this.mModuleContext != null && this.mModuleContext.getExceptionHandler() != null) {
            this.mModuleContext.getExceptionHandler().handleCatchException(exception, "turing async worker");
        }
    }
}
