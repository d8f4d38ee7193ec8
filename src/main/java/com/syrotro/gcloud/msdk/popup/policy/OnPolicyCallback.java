package com.syrotro.gcloud.msdk.popup.policy;

/**
 * The player's answer in the policy popup.
 */
public interface OnPolicyCallback {

    void onCancel();

    void onConfirm();
}
