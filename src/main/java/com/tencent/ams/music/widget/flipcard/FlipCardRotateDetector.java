package com.tencent.ams.music.widget.flipcard;

/**
 * The flip card's rotation detection: its detectors (the mock replay among them) report the
 * card's rotation about the y axis to a RotateChangeListener.
 */
public final class FlipCardRotateDetector {

    private FlipCardRotateDetector() {
    }

    public interface RotateChangeListener {
        /** The rotation about the y axis, in degrees. */
        void onDegreeYChanged(float degree);
    }
}
