package com.syrotro.gcloud.msdk.popup.base;

/**
 * A deep copy of the popup configs.
 */
public interface MSDKCloneable<T> {

    T clone();
}
