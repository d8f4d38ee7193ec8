/*
 * Posts touches from a touch wrapper to the dispatcher, but only when the dispatcher's listeners
 * map already holds that wrapper's key.
 */
package com.tencent.turing;

import android.view.MotionEvent;
import android.view.View;

import com.tencent.turingsmi.sdk.ITuringTouchListener;
import com.tencent.turingsmi.sdk.ITuringTouchWrapper;

class WrapperTouchListener implements ITuringTouchListener {

  final TouchDispatcher dispatcher;

  WrapperTouchListener(TouchDispatcher dispatcher) {
    this.dispatcher = dispatcher;
  }

  @Override
  public boolean onTouch(ITuringTouchWrapper wrapper, View v, MotionEvent event) {
    // The view argument is neither checked nor used, and false is returned in every case.
    if (wrapper == null || event == null) {
      return false;
    }
    String key = dispatcher.keyOf(wrapper);
    if (!dispatcher.listeners.containsKey(key)) {
      return false;
    }
    dispatcher.postTouchEvent(key, event);
    return false;
  }
}
