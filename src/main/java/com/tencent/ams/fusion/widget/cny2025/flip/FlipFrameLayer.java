package com.tencent.ams.fusion.widget.cny2025.flip;

import android.graphics.Bitmap;

import com.tencent.ams.fusion.widget.animatorview.layer.FrameLayer;

/**
 * The flip icon's frames. With playBack, the loop runs the frames forward and then back again
 * (a flip and its return) instead of starting over from the first frame.
 */
public class FlipFrameLayer extends FrameLayer {

    private final boolean mPlayBack;

    public FlipFrameLayer(Bitmap[] frames, boolean playBack) {
        super(frames);
        mPlayBack = playBack;
    }

    @Override
    protected int getLoopFrameIndex(long playTime, int frameCount) {
        if (!mPlayBack || frameCount < 2) {
            return super.getLoopFrameIndex(playTime, frameCount);
        }
        // A round trip over n frames shows 2n - 2 of them: 0 .. n-1 .. 1.
        int step = super.getLoopFrameIndex(playTime, 2 * frameCount - 2);
        return step < frameCount ? step : 2 * frameCount - 2 - step;
    }
}
