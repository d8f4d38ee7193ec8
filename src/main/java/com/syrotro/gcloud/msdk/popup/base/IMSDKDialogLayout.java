package com.syrotro.gcloud.msdk.popup.base;

import android.view.View;

/**
 * A popup's content, which MSDKDialogFragment shows and passes its lifecycle on to.
 */
public interface IMSDKDialogLayout {

    View getLayout();

    void onResume();

    void onPause();

    void onDestroy();

    void removeFromParent();
}
