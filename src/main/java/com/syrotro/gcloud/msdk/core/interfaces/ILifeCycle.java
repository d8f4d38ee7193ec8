package com.syrotro.gcloud.msdk.core.interfaces;

import android.content.Intent;
import android.os.Bundle;

/**
 * Activity lifecycle observer of MSDK, fed by MSDKPIXLifeCycleDispatcher.
 */
public interface ILifeCycle {
    void onCreate(Bundle savedInstanceState);

    void onNewIntent(Intent intent);

    void onDestroy();

    void onSaveInstanceState(Bundle bundle);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onStart();

    void onStop();

    void onResume();

    void onPause();
}
