/*
 * Bridges activity lifecycle calls to native code. onCreate and onNewIntent turn a Bundle into
 * UTF-8 JSON bytes with CommonTools.bundleToJson and hand them to the native onCreate(byte[]).
 * Start, stop, resume and pause go straight to native methods, and the other callbacks do nothing.
 */
package com.syrotro.gcloud.msdk.pelronix.core.lifecycle;

import android.content.Intent;
import android.os.Bundle;

import com.syrotro.gcloud.msdk.core.interfaces.ILifeCycle;
import com.syrotro.gcloud.msdk.pelronix.core.tools.CommonTools;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;

public class LifeCycleNative implements ILifeCycle
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Stays null if conversion or encoding throws, and the native onCreate is still called
        // with null.
        byte[] bundleByte = null;
        try
        {
            bundleByte = CommonTools.bundleToJson(savedInstanceState).getBytes("UTF-8");
        }
        catch (Exception e)
        {
            MSDKLog.e("", e.getMessage());
        }

        onCreate(bundleByte);
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        // Intents without extras never reach native code.
        if (intent == null || intent.getExtras() == null)
        {
            return;
        }
        byte[] newIntentByte = null;
        try
        {
            newIntentByte = CommonTools.bundleToJson(intent.getExtras()).getBytes("UTF-8");
        }
        catch (Exception e)
        {
            MSDKLog.e("", e.getMessage());
        }
        // New-intent extras reuse the native onCreate entry point.
        onCreate(newIntentByte);

    }

    @Override
    public void onDestroy()
    {
    }

    @Override
    public void onSaveInstanceState(Bundle bundle)
    {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
    }

    /**
     * JNI methods: calling any of them before the implementing library is loaded throws
     * UnsatisfiedLinkError.
     */
    public native void onCreate(byte[] bundleByte);

    @Override
    public native void onStart();

    @Override
    public native void onStop();

    @Override
    public native void onResume();

    @Override
    public native void onPause();
}
