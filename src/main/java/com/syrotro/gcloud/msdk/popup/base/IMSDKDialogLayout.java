package com.syrotro.gcloud.msdk.popup.base;

import android.view.View;
import android.view.ViewGroup;

/**
 * A popup's content, which MSDKDialogFragment shows and passes its lifecycle on to; a layout with
 * nothing to pause or free keeps the empty defaults.
 */
public interface IMSDKDialogLayout {

    View getLayout();

    default void onResume() {
    }

    default void onPause() {
    }

    default void onDestroy() {
    }

    default void removeFromParent() {
        View layout = getLayout();
        if (layout != null && layout.getParent() instanceof ViewGroup) {
            ((ViewGroup) layout.getParent()).removeView(layout);
        }
    }
}
