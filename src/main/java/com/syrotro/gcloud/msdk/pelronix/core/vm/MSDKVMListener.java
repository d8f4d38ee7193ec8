/*
 * Forwards VM events to two receivers: native callbacks identified by pointers given at
 * construction, and an optional static Java listener. Each event goes first to the native callback
 * when its pointer is nonzero, then to vmListener when it is set.
 */
package com.syrotro.gcloud.msdk.pelronix.core.vm;

import com.syrotro.gcloud.msdk.pelronix.core.engine.MSDKAdapterHelper;

public class MSDKVMListener implements IMSDKVMListener{

    /**
     * Shared by all instances; it receives each event after the native callback.
     */
    public static IMSDKVMListener vmListener;

    private long messageCallbackPtr;

    private long vmInitCallbackPtr;

    /**
     * A zero pointer turns off that native callback.
     */
    public MSDKVMListener(long messageCallbackPtr, long vmInitCallbackPtr) {
        this.messageCallbackPtr = messageCallbackPtr;
        this.vmInitCallbackPtr = vmInitCallbackPtr;
    }


    @Override
    public void onReceiveMessage(String s) {
        if (messageCallbackPtr != 0) {
            MSDKAdapterHelper.returnMessageToCpp(messageCallbackPtr, s);
        }
        if (vmListener != null) {
            vmListener.onReceiveMessage(s);
        }
    }

    @Override
    public void onVmInitComplete(boolean isSuccess, String s) {
        if (vmInitCallbackPtr != 0) {
            MSDKAdapterHelper.onVMInitCallback(vmInitCallbackPtr, isSuccess, s);
        }
        if (vmListener != null) {
            vmListener.onVmInitComplete(isSuccess, s);
        }
    }
}
