/*
 * Posts each touch on a view to the dispatcher under the key the dispatcher gives for that view,
 * skipping null views or events, and returns false in every case.
 */
package com.tencent.turing;

import android.view.MotionEvent;
import android.view.View;

class ViewTouchListener implements TouchCallback2 {

  final TouchDispatcher dispatcher;

  ViewTouchListener(TouchDispatcher dispatcher) {
    this.dispatcher = dispatcher;
  }

  @Override
  public boolean onTouch(View view, MotionEvent event) {
    if (view == null || event == null) {
      return false;
    }
    dispatcher.postTouchEvent(dispatcher.keyOf(view), event);
    return false;
  }
}
