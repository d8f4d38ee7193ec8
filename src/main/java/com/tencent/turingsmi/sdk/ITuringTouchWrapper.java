/*
 * Lets a host component register an ITuringTouchListener and report whether that succeeded.
 */
package com.tencent.turingsmi.sdk;

public interface ITuringTouchWrapper {
    boolean onTuringTouchListener(ITuringTouchListener listen);
}
