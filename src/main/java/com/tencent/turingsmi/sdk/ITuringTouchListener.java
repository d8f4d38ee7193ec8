/*
 * Touch callback that also receives the wrapper it was registered on.
 */
package com.tencent.turingsmi.sdk;

import android.view.MotionEvent;
import android.view.View;

public interface ITuringTouchListener {
    boolean onTouch(ITuringTouchWrapper wrapper, View view, MotionEvent event);
}
