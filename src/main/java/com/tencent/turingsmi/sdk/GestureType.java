/*
 * The two gesture kinds; StartConfig defaults to single, and each maps through GestureUtil to
 * request codes.
 */
package com.tencent.turingsmi.sdk;

public enum GestureType {
    GESTURETYPE_SINGLE,
    GESTURETYPE_MULTI;

    private GestureType() {
    }
}
