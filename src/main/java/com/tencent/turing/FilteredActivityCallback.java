/*
 * Passes activity events to the wrapped callback only for the one activity it was built with,
 * compared by reference. Events from other activities, events with a null activity, and events
 * arriving when there is no delegate are all dropped.
 */
package com.tencent.turing;

import android.app.Activity;

class FilteredActivityCallback extends ActivityCallbacks {

  final TouchDispatcher dispatcher;
  final Activity targetActivity;
  final ActivityCallbacks delegate;

  FilteredActivityCallback(TouchDispatcher dispatcher, Activity activity,
      ActivityCallbacks delegate) {
    this.dispatcher = dispatcher;
    this.targetActivity = activity;
    this.delegate = delegate;
  }

  @Override
  public void onActivityEvent(Activity activity, String event) {
    if (activity == null || activity != targetActivity || delegate == null) {
      return;
    }
    delegate.onActivityEvent(activity, event);
  }
}
