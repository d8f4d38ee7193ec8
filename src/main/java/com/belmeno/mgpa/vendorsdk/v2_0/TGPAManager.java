package com.belmeno.mgpa.vendorsdk.v2_0;

/**
 * Client of the phone's game service, vendor SDK v2 ("com.belmeno.mgpa.VENDORSDK_SERVER"): the
 * calls of protocol v1 on the v2 service.
 */
public class TGPAManager extends com.belmeno.mgpa.vendorsdk.v1_0.TGPAManager {

    public TGPAManager() {
        super(2);
    }
}
