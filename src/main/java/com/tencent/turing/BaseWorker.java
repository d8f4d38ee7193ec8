/*
 * Runs work on its own HandlerThread. The constructor starts the thread and binds a WorkerHandler
 * to its looper, which hands each queued Message to dispatchMessage, and any throwable from it to
 * dispatchError, both on that thread. The send helpers build Messages, using -1 for arg1 and arg2
 * when they are not given, and either delay them or put them at the front of the queue. release
 * empties the queue and quits the thread.
 */
package com.tencent.turing;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;

public abstract class BaseWorker implements ListenerMarker {
    private Handler handler;

    private HandlerThread mHandlerThread;

    /**
     * A null or empty name falls back to "worker_thread". The priority takes Process thread
     * priority values; the one-argument constructor passes THREAD_PRIORITY_DEFAULT.
     */
    private void startThread(String name, int priority) {
        if (TextUtils.isEmpty(name)) {
            name = "worker_thread";
        }
        mHandlerThread = new HandlerThread(name, priority);
        mHandlerThread.start();
        handler = new WorkerHandler(this, mHandlerThread.getLooper());
    }

    public BaseWorker(String name){
        startThread(name, Process.THREAD_PRIORITY_DEFAULT);
    }

    public BaseWorker(String name, int priority){
        startThread(name, priority);
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * The handler field is kept after release, so later sends still go to a looper that has quit,
     * and those messages are not delivered.
     */
    public void release() {
        if (getHandler() != null) {
            getHandler().removeCallbacksAndMessages(null);
        }

        if (this.mHandlerThread != null) {
            this.mHandlerThread.quit();
        }

    }

    public boolean isAlive() {
        return this.mHandlerThread != null && this.mHandlerThread.isAlive();
    }

    protected void sendMessage(int what, Object obj) {
        if (getHandler() != null) {
            sendMessageArg(what, -1, obj);
        }
    }

    protected void sendEmpty(int what) {
        sendMessage(what, null);
    }

    protected void sendDelayed(int what, Object obj, long time) {
        if (getHandler() != null) {
            sendDelayedArgs(what, -1, -1, obj, time);
        }
    }

    protected void sendUrgent(int what, Object obj) {
        if (getHandler() != null) {
            sendUrgentArg(what, -1, obj);
        }
    }

    protected void sendMessageArg(int what, int arg1, Object obj) {
        if (getHandler() != null) {
            sendMessageArgs(what, arg1, -1, obj);
        }
    }

    protected void sendMessageArgs(int what, int arg1, int arg2, Object obj) {
        if (getHandler() != null) {
            sendDelayedArgs(what, arg1, arg2, obj, 0L);
        }
    }

    /**
     * Unlike the other senders, this one leaves arg2 as obtainMessage set it instead of setting it
     * to -1.
     */
    protected void sendDelayedArg(int what, int arg1, Object obj, long time) {
        if (getHandler() != null) {
            Message msg = getHandler().obtainMessage();
            msg.what = what;
            msg.arg1 = arg1;
            msg.obj = obj;
            getHandler().sendMessageDelayed(msg, time);
        }
    }

    protected void sendDelayedArgs(int what, int arg1, int arg2, Object obj, long time) {
        if (getHandler() != null) {
            Message msg = getHandler().obtainMessage();
            msg.what = what;
            msg.arg1 = arg1;
            msg.arg2 = arg2;
            msg.obj = obj;
            getHandler().sendMessageDelayed(msg, time);
        }
    }

    protected void sendUrgentArg(int what, int arg1, Object obj) {
        if (getHandler() != null) {
            sendUrgentArgs(what, arg1, -1, obj);
        }
    }

    /**
     * sendMessageAtFrontOfQueue takes no delay and runs this message before anything already
     * queued.
     */
    protected void sendUrgentArgs(int what, int arg1, int arg2, Object obj) {
        if (getHandler() != null) {
            Message msg = getHandler().obtainMessage();
            msg.what = what;
            msg.arg1 = arg1;
            msg.arg2 = arg2;
            msg.obj = obj;
            getHandler().sendMessageAtFrontOfQueue(msg);
        }
    }

    public void post(BaseTask r) {
        postDelayed(r, 0L);
    }

    /**
     * Null tasks are ignored. A task runs on the worker thread once the delay has passed.
     */
    public void postDelayed(BaseTask r, long delayMillis) {
        if (r != null) {
            getHandler().postDelayed(r, delayMillis);
        }

    }

    public void dispatchMessage(Message msg) {
    }

    public void dispatchError(Throwable e) {
    }

}
