/*
 * Receives a touch event and the dispatch thread's handler provider.
 */
package com.tencent.turing;

import android.view.MotionEvent;

public abstract interface TouchCallback {
	public abstract void onTouch(MotionEvent event, HandlerProvider handlerProvider);
}
