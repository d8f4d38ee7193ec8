/*
 * Declares one callback that takes a string key and a MotionEvent.
 */
package com.tencent.turing;

import android.view.MotionEvent;

public abstract interface TouchEventListener {
	public abstract void onTouchEvent(String key,
			MotionEvent event);
}
