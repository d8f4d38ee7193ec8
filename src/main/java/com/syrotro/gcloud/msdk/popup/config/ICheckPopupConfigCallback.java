package com.syrotro.gcloud.msdk.popup.config;

import java.util.ArrayList;

/**
 * Result of checking a config set's contents: the configs whose content is missing or does not
 * match its sig, or success.
 */
public interface ICheckPopupConfigCallback {

    void onFail(ArrayList<MSDKPopupConfig> configs);

    void onSucc();
}
