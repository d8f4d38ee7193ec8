package com.tencent.ams.music.widget;

import android.content.Context;

/**
 * A source of the phone's tilt for the shake-scroll widget, in degrees; positive moves the ball
 * along. With reverse, the detector's degrees count the other way round.
 */
public abstract class IDegreeDetector {

    public interface OnDegreeChangedListener {
        void onDegreeChanged(double degree);
    }

    protected final Context context;
    private final OnDegreeChangedListener listener;
    private final boolean reverse;

    public IDegreeDetector(Context context, OnDegreeChangedListener listener, boolean reverse) {
        this.context = context;
        this.listener = listener;
        this.reverse = reverse;
    }

    protected void callDegreeChanged(double degree) {
        if (listener != null) {
            listener.onDegreeChanged(reverse ? -degree : degree);
        }
    }

    public abstract void register();

    public abstract void unregister();
}
