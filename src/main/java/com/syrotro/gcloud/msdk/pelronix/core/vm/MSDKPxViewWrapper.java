/*
 * Extends the embedded view so that InitPxView and LoadUrl first run PxVMUtils.checkPxEnv before
 * calling the parent. The id and listener methods simply delegate.
 */
package com.syrotro.gcloud.msdk.pelronix.core.vm;

import android.content.Context;

import com.pelronix.embedded.IPxViewListener;
import com.pelronix.embedded.PxView;

public class MSDKPxViewWrapper
        extends PxView
{
    public MSDKPxViewWrapper(Context context)
    {
        super(context);
    }

    public int GetPxViewId()
    {
        return super.GetPxViewId();
    }

    public void InitPxView(boolean bNativeView, boolean bCoreAsync)
    {
        // The environment check runs before the parent initializer, so a failing check stops
        // initialisation first.
        PxVMUtils.checkPxEnv();
        super.InitPxView(bNativeView, bCoreAsync);
    }

    public void SetPxViewListener(IPxViewListener listener)
    {
        super.SetPxViewListener(listener);
    }

    public int LoadUrl(String strUrl)
    {
        PxVMUtils.checkPxEnv();
        return super.LoadUrl(strUrl);
    }
}
