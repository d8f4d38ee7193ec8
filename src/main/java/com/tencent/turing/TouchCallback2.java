/*
 * Receives each view and touch event that TouchHookRegistry's chained listener passes on.
 */
package com.tencent.turing;

import android.view.MotionEvent;
import android.view.View;

public interface TouchCallback2 {
    boolean onTouch(View view, MotionEvent motionEvent);
}
