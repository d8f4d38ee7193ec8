/*
 * Calls the module's canStop on every activity event, ignoring the activity, the event and
 * canStop's result.
 */
package com.tencent.turing;

import android.app.Activity;

class MonitorStopCallback extends ActivityCallbacks {

  final BaseTuringModule module;

  MonitorStopCallback(BaseTuringModule module) {
    this.module = module;
  }
  @Override
  public void onActivityEvent(Activity activity, String event) {
    module.canStop();
  }
}
