// Stand-in for GCloud core's lifecycle observer (outside code): logs the lifecycle calls it gets.
package com.tencent.gcloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class GCloudAppLifecycleListener {
    private static final String TAG = "GCloudAppLifecycleListener";

    public void onCreate(Activity activity, Bundle savedInstanceState) { Log.i(TAG, "onCreate " + activity.getLocalClassName()); }

    public void onStart() { Log.i(TAG, "onStart"); }

    public void onResume() { Log.i(TAG, "onResume"); }

    public void onPause() { Log.i(TAG, "onPause"); }

    public void onStop() { Log.i(TAG, "onStop"); }

    public void onDestroy() { Log.i(TAG, "onDestroy"); }

    public void onRestart() { Log.i(TAG, "onRestart"); }

    public void onNewIntent(Intent intent) { Log.i(TAG, "onNewIntent " + intent); }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i(TAG, "onRequestPermissionsResult " + requestCode);
    }
}
