package com.tencent.turing;

import android.view.MotionEvent;

/**
 * Touch handler of single gestures: follows the first pointer only, starts capture when it goes
 * down and stops when it goes up or is cancelled.
 */
public class SingleTouchHandler extends AbstractTouchHandler {
    private int pointerId = -1;

    public SingleTouchHandler(TuringEnvironment env, TouchConfig config) {
        super(env, config);
    }

    @Override
    public void reset() {
        this.pointerId = -1;
    }

    @Override
    protected void handleTouchEvent(MotionEvent event, TouchDispatcher.TouchInfo touchInfo) {
        int index = event.getActionIndex();
        int masked = event.getActionMasked();
        if (masked == MotionEvent.ACTION_DOWN) {
            this.pointerId = event.getPointerId(index);
            getTouchConfig().start();
            dispatch(event, index, 1, touchInfo);
        } else if (masked == MotionEvent.ACTION_MOVE && this.pointerId != -1) {
            int tracked = event.findPointerIndex(this.pointerId);
            if (tracked >= 0) {
                dispatch(event, tracked, 2, touchInfo);
            }
        } else if ((masked == MotionEvent.ACTION_UP || masked == MotionEvent.ACTION_CANCEL
                || masked == MotionEvent.ACTION_POINTER_UP) && event.getPointerId(index) == this.pointerId) {
            dispatch(event, index, masked == MotionEvent.ACTION_CANCEL ? 4 : 3, touchInfo);
            reset();
            getTouchConfig().stop();
        }
    }

    private void dispatch(MotionEvent event, int index, int action, TouchDispatcher.TouchInfo touchInfo) {
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        event.getPointerCoords(index, coords);
        float dx = event.getRawX() - event.getX();
        float dy = event.getRawY() - event.getY();
        TouchEventInfo info = createTouchEvent(action, scaleToScreen(coords.x + dx), scaleToScreen(coords.y + dy),
                event.getEventTime(), coords.pressure, coords.size);
        touchInfo.dispatch(info);
    }
}
