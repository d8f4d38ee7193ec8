package com.syrotro.gcloud.msdk.pelronix.core.tools;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.syrotro.gcloud.msdk.core.interfaces.ILifeCycle;
import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;
import com.syrotro.gcloud.msdk.tools.MSDKDeviceInfo;

import java.util.HashMap;

/**
 * Watches the network while the game activity lives: each connectivity change is sent to the
 * script side on "android-network" as {"networkState": WIFI, 4G, No Network, ...}.
 */
public class NetworkLifeCycleCallback implements ILifeCycle {
    private Activity activity;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            HashMap<String, String> message = new HashMap<>();
            message.put("networkState", MSDKDeviceInfo.getNetworkState());
            MSDKPIXMessageUtils.sendMsgToJs("", "android-network", message);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (activity == null && MSDKPlatform.getActivity() != null) {
            activity = MSDKPlatform.getActivity();
            activity.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    /**
     * Only the destruction of the activity it watches unregisters the receiver.
     */
    @Override
    public void onDestroy() {
        if (activity != null && activity == MSDKPlatform.getActivity()) {
            activity.unregisterReceiver(receiver);
            activity = null;
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }
}
