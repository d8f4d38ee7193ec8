package com.tencent.ams.fusion.widget.animatorview.layer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Shows one bitmap of a frame sequence, stretched over the layer (or at its own size where the
 * layer has none). It plays the frames in a loop of the animator duration until a progress is
 * posted; from then on the progress (0 to 1 over the frames) chooses the frame.
 */
public class FrameLayer extends AnimatorLayer {

    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final RectF mDst = new RectF();
    private volatile Bitmap[] mFrames;
    private long mDuration = 1000;
    private float mProgress = -1;

    public FrameLayer(Bitmap[] frames) {
        mFrames = frames;
    }

    public void setFrameBitmaps(Bitmap[] frames) {
        mFrames = frames;
    }

    public void setAnimatorDuration(long duration) {
        if (duration > 0) {
            mDuration = duration;
        }
    }

    public void postProgress(float progress) {
        mProgress = Math.max(0, Math.min(1, progress));
    }

    /**
     * The frame shown at this play time while the loop runs.
     */
    protected int getLoopFrameIndex(long playTime, int frameCount) {
        return (int) (playTime % mDuration * frameCount / mDuration);
    }

    @Override
    public void draw(Canvas canvas, long playTime) {
        Bitmap[] frames = mFrames;
        if (frames == null || frames.length == 0) {
            return;
        }
        int index = mProgress >= 0 ? Math.round(mProgress * (frames.length - 1))
                : getLoopFrameIndex(playTime, frames.length);
        Bitmap frame = frames[index];
        if (frame == null || frame.isRecycled()) {
            return;
        }
        mDst.set(mX, mY, mX + (mWidth > 0 ? mWidth : frame.getWidth()),
                mY + (mHeight > 0 ? mHeight : frame.getHeight()));
        canvas.drawBitmap(frame, null, mDst, mPaint);
    }
}
