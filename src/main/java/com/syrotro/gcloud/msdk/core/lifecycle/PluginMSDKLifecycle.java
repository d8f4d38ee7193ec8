/*
 * Forwards the host activity's lifecycle events to MSDKPlatform. onCreate records the activity as
 * current and initializes the platform, while activity results, permission results and new intents
 * are logged and passed on unchanged. The other lifecycle hooks and the Bundle-only onCreate
 * overload have empty bodies, so calling them has no effect.
 */
package com.syrotro.gcloud.msdk.core.lifecycle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;

import java.util.Arrays;

/**
 * MSDK接口中关于系统生命周期回调的接口抽象
 * 分别对应Activity的生命周期
 * <p/>
 * 以下是游戏通知到SDK Activity生命周期的方法,不需要SDK 回调
 */
public class PluginMSDKLifecycle {

    /**
     * 在Activity#onCreate方法中调用
     */
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        MSDKLog.i("", "onCreate, activity = " + activity);
        // The activity is handed over as the current one before initialize is called with that
        // same activity.
        MSDKPlatform.setActivityCur(activity);
        MSDKPlatform.initialize(activity);
    }

    /**
     * 需要游戏将Activity#onActivityResult透传到SDK中
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        MSDKLog.i("", "onActivityResult : requestCode = " + requestCode + ", resultCode = " + resultCode + ", data = " + data);
        MSDKPlatform.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Activity的#Activity.onRequestPermissionsResult方法中调用
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        MSDKLog.i("", "onRequestPermissionsResult requestCode = requestCode, permissions : " + Arrays.toString(permissions) + ", results : " + Arrays.toString(grantResults));
        MSDKPlatform.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onRestart() {
    }

    /**
     * Activity#onNewIntent方法中调用，将intent透传到SDK中
     */
    public void onNewIntent(Intent intent) {
        // intent must be non-null: toString() is called on it directly, so a null intent throws
        // before anything reaches MSDKPlatform.
        MSDKLog.i("", "onNewIntent : " + intent.toString());
        MSDKPlatform.onNewIntent(intent);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

}
