package com.tencent.ams.music.widget;

/**
 * Where the shake-scroll ball is: resting at the start, following the phone, or at the end.
 */
public enum ShakeScrollState {
    FIXED_LEFT,
    SCROLLING,
    FIXED_RIGHT
}
