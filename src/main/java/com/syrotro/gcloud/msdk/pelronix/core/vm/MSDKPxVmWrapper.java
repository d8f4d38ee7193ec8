package com.syrotro.gcloud.msdk.pelronix.core.vm;

import com.pelronix.embedded.PxVm;

/**
 * MSDK's script VM: a PxVm whose creation first makes sure the embedded engine is started.
 */
public class MSDKPxVmWrapper extends PxVm {

    @Override
    public void Init(boolean unSafe, int fmx) {
        PxVMUtils.checkPxEnv();
        super.Init(unSafe, fmx);
    }
}
