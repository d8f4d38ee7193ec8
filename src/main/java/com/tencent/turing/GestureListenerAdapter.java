/*
 * Forwards touch events to the dispatcher's postTouchEvent under their gesture key, dropping any
 * event with a null or empty key or a null MotionEvent.
 */
package com.tencent.turing;

import android.text.TextUtils;
import android.view.MotionEvent;

class GestureListenerAdapter implements TouchEventListener {

  final TouchDispatcher dispatcher;

  GestureListenerAdapter(TouchDispatcher dispatcher) {
    this.dispatcher = dispatcher;
  }

  @Override
  public void onTouchEvent(String gestureKey, MotionEvent event) {
    if (TextUtils.isEmpty(gestureKey) || event == null) {
      return;
    }

    dispatcher.postTouchEvent(gestureKey, event);
  }
}
