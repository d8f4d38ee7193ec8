/*
 * Turns MotionEvents into screen-coordinate touch events, tags each with a per-pointer index from
 * its session state and hands it to the dispatcher. It also runs the touch config between start
 * and stop. The first down or move after a pause starts it and arms a pause task on the callback's
 * handler for 2000 ms later. Up and cancel events can shorten that window.
 */
package com.tencent.turing;

import android.view.MotionEvent;

import java.util.concurrent.atomic.AtomicBoolean;

public class TouchHandler extends AbstractTouchHandler {
    /**
     * Starts as true, so the first touch triggers resumeFromPause.
     */
    private AtomicBoolean paused;
    /**
     * One shared instance, so that removeCallbacks can cancel a pause posted earlier.
     */
    private BaseTask pauseTask;
    private MotionEvent.PointerCoords pcs;
    /**
     * Event time of the touch that last resumed the handler; up events measure their remaining
     * window from it.
     */
    private long startClock;
    private final SessionState tracker;

    public TouchHandler(TuringEnvironment env, TouchConfig config) {
        super(env, config);
        this.pcs = new MotionEvent.PointerCoords();
        this.tracker = new SessionState(new SessionState.TaskQueue(), new SessionState.IdMapper());
        this.paused = new AtomicBoolean(true);
        this.startClock = 0;
        this.pauseTask = new PauseTask(this);
    }

    private void stopIdleTimer() {
        boolean headReady = this.tracker.getQueue().isHeadReady();
        // If running while the queue head is not ready, stops at once so that the resume after
        // enqueueing restarts with a fresh clock.
        if (!this.paused.get() && !headReady) {
            schedulePause(0);
        }
    }

    private void onPointerDown(int id, TouchEventInfo evt) {
        stopIdleTimer();
        QueueEntry entry = new QueueEntry(id, false, evt);
        this.tracker.getQueue().enqueue(entry);
        this.tracker.getQueue().markHeadReady();
        resumeFromPause(evt.eventTime);
        this.tracker.getIds().getOrAssignId(id);
    }

    private void onTouchActivity(MotionEvent event) {
        this.tracker.getQueue().markHeadReady();
        resumeFromPause(event.getEventTime());
    }

    // Cancels a pending pause and pauses now or after the given delay
    private void schedulePause(long delay) {
        // Removing the posted task first leaves at most one pending pause.
        if (!(this.touchCallback == null || this.touchCallback.getHandler() == null)) {
            this.touchCallback.getHandler().removeCallbacks(this.pauseTask);
        }
        if (delay <= 0) {
            pause();
            return;
        }
        if (!(this.touchCallback == null || this.touchCallback.getHandler() == null)) {
            this.touchCallback.getHandler().postDelayed(this.pauseTask, delay);
        }
    }

    private void resumeFromPause(long eventTime) {
        if (this.paused.get()) {
            this.paused.set(false);
            this.startClock = eventTime;
            getTouchConfig().start();
            schedulePause(2000);
        }
    }

    final void pause() {
        if (getTouchConfig() != null) {
            this.paused.set(true);
            getTouchConfig().stop();
        }
    }

    @Override
    public void handleTouchEvent(MotionEvent event, TouchDispatcher.TouchInfo dispatcher) {
        int index = event.getActionIndex();
        int pointerId = event.getPointerId(index);
        // Raw minus local coordinates gives the view's screen offset, which is added to every
        // pointer's coordinates.
        float dx = event.getRawX() - event.getX();
        float dy = event.getRawY() - event.getY();
        switch (event.getActionMasked()) {
            // These are MotionEvent masked actions: 0 is down and 5 is pointer down.
            case 0:
            case 5:
                event.getPointerCoords(index, this.pcs);
                TouchEventInfo evt2 = createTouchEvent(1, scaleToScreen(this.pcs.x + dx), scaleToScreen(this.pcs.y + dy), event.getEventTime(), this.pcs.pressure, this.pcs.size);
                onPointerDown(pointerId, evt2);
                dispatchEvent(dispatcher, pointerId, evt2);
                return;
            // 1 is up, 3 is cancel and 6 is pointer up; cancel is passed code 4 instead of 3.
            case 1:
            case 3:
            case 6:
                event.getPointerCoords(index, this.pcs);
                int action = 3;
                if (event.getActionMasked() == 3) {
                    action = 4;
                }
                TouchEventInfo evt3 = createTouchEvent(action, scaleToScreen(this.pcs.x + dx), scaleToScreen(this.pcs.y + dy), event.getEventTime(), this.pcs.pressure, this.pcs.size);
                // Dispatching before releaseId lets the event still carry the pointer's index.
                dispatchEvent(dispatcher, pointerId, evt3);
                onPointerMove(pointerId, evt3);
                this.tracker.getIds().releaseId(pointerId);
                return;
            // A move carries every pointer, so each one is reported, and then the activity hook
            // runs once.
            case 2:
                int k = 0;
                while (true) {
                    int k2 = k;
                    if (k2 < event.getPointerCount()) {
                        event.getPointerCoords(k2, this.pcs);
                        TouchEventInfo evt4 = createTouchEvent(2, scaleToScreen(this.pcs.x + dx), scaleToScreen(this.pcs.y + dy), event.getEventTime(), this.pcs.pressure, this.pcs.size);
                        int ptrIdx = event.getPointerId(k2);
                        dispatchEvent(dispatcher, ptrIdx, evt4);
                        k = k2 + 1;
                    } else {
                        onTouchActivity(event);
                        return;
                    }
                }
            default:
                return;
        }
    }

    private void onPointerMove(int pid, TouchEventInfo subrange) {
        // Called for up and cancel events: it removes the pointer's queue entry, and an unknown
        // pointer changes nothing.
        QueueEntry node = this.tracker.getQueue().removeTask(pid);
        if (node == null) {
            return;
        }
        if (node.isReady() || this.tracker.getQueue().size() < 1) {
            // The delay is what remains of 2000 ms since startClock, capped at 500 and floored at
            // 0. With startClock 1000, an up at 2800 gives 200 ms, an up at 1200 gives 500 ms, and
            // an up at 3500 pauses at once.
            long newDelay = Math.max(Math.min(2000 - Math.abs(subrange.eventTime - this.startClock), 500), 0);
            // If paused, resuming posts a 2000 ms pause, which the following schedulePause call
            // then replaces.
            resumeFromPause(subrange.eventTime);
            schedulePause(newDelay);
        }
    }

    private void attachIndex(int pid, TouchEventInfo info) {
        // Stores the pointer's session index in the event's flags field, and assigns one if the
        // pointer has none.
        info.flags = this.tracker.getIds().getOrAssignId(pid);
    }

    private void dispatchEvent(TouchDispatcher.TouchInfo sharedListener, int id, TouchEventInfo evt) {
        // Without a dispatcher the event is dropped and no index is assigned.
        if (sharedListener != null) {
            attachIndex(id, evt);
            sharedListener.dispatch(evt);
        }
    }
}
