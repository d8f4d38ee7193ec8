/*
 * Handler bound to a worker thread's looper that forwards each message to its BaseWorker.
 */
package com.tencent.turing;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class WorkerHandler extends Handler {
    final BaseWorker worker;

    WorkerHandler(BaseWorker worker , Looper looper) {
        super(looper);
        this.worker = worker;
    }

    @Override
    public void handleMessage(Message msg) {
        try{
            worker.dispatchMessage(msg);
        }catch (Throwable e){
            worker.dispatchError(e);
        }
    }
}
