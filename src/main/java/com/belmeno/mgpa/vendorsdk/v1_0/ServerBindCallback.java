package com.belmeno.mgpa.vendorsdk.v1_0;

import com.belmeno.mgpa.vendor.utils.BindCallback;

/**
 * Called once TGPAManager has bound the phone's game service.
 */
public interface ServerBindCallback extends BindCallback {
}
