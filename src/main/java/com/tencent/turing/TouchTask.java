package com.tencent.turing;

import android.view.MotionEvent;

/**
 * Task 10: while running, hands each dispatched touch to its touch handler and the touch events
 * the handler makes to the engine.
 */
public class TouchTask extends TuringTask implements TouchCallback, TouchDispatcher.TouchInfo {
    public static final int TASK_ID = 10;
    private final DataListener listener;
    private volatile AbstractTouchHandler handler;

    public TouchTask(DataListener listener) {
        this.listener = listener;
    }

    public void setHandler(AbstractTouchHandler handler) {
        this.handler = handler;
    }

    @Override
    public int getTaskId() {
        return TASK_ID;
    }

    @Override
    public void execute() {
        setRunning(true);
    }

    @Override
    public boolean stop() {
        AbstractTouchHandler current = this.handler;
        if (current != null) {
            current.reset();
        }
        return true;
    }

    @Override
    public void onTouch(MotionEvent event, HandlerProvider handlerProvider) {
        AbstractTouchHandler current = this.handler;
        if (isRunning() && current != null) {
            current.onTouch(null, event, this, handlerProvider);
        }
    }

    @Override
    public void dispatch(TouchEventInfo event) {
        this.listener.onSegment(event);
    }
}
