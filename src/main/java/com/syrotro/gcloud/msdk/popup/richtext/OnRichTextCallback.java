package com.syrotro.gcloud.msdk.popup.richtext;

/**
 * The player's button in a rich-text popup: close (skip), cancel or confirm.
 */
public interface OnRichTextCallback {

    void onClose();

    void onNegative();

    void onPositive();
}
