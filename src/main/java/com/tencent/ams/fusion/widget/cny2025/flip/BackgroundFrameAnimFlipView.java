/*
 * Plays a flip-interaction frame animation across the lower part of the view, with a title and a
 * subtitle text layer above it. Frames arrive either directly or by loading a path on a background
 * thread. Both routes store the full array and derive a shorter guide array by dropping
 * mCutupFrameCount frames from each end. start() builds a fresh layer group that shows the guide
 * frames, and onInteractStart swaps in the full frames. Rotation progress is posted to the frame
 * layer on the animation thread.
 */
package com.tencent.ams.fusion.widget.cny2025.flip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import com.tencent.ams.fusion.widget.animatorview.AnimatorView;
import com.tencent.ams.fusion.widget.animatorview.layer.FrameLayer;
import com.tencent.ams.fusion.widget.animatorview.layer.GroupLayer;
import com.tencent.ams.fusion.widget.animatorview.layer.TextLayer;
import com.tencent.ams.fusion.widget.utils.Logger;
import com.tencent.ams.fusion.widget.utils.Utils;

import java.util.Arrays;

public class BackgroundFrameAnimFlipView extends FrameAnimFlipView {
    private static final String TAG = "BackgroundFrameAnimFlipView";

    /**
     * Guide copy of mFlipFrameIcons with the cut frames removed; it is rebuilt only when there are
     * more than twice mCutupFrameCount frames.
     */
    protected Bitmap[] mGuidAnimationBitmaps;

    /**
     * Affects only frames set after it changes, since the trim runs when frames are assigned.
     */
    protected int mCutupFrameCount = CUT_UP_FRAMES;
    protected static final int CUT_UP_FRAMES = 6;

    protected static final long GUIDE_ANIMATOR_GAP_TIME = 500;
    /**
     * Same object that createGroupLayer stores in mFlipFrameLayer.
     */
    protected FlipFrameLayer mFrameLayer;
    /**
     * Title layer kept so its text can be swapped when back interaction starts.
     */
    protected TextLayer mReverseTextLayer;

    protected static final int TITLE_TEXT_TOP_MARGIN = (int) Utils.dp2px(12);
    protected static final int SUB_TITLE_TEXT_TOP_MARGIN = (int) Utils.dp2px(36);

    public BackgroundFrameAnimFlipView(Context context) {
        super(context);
    }

    /**
     * 设置引导动画在首尾各裁掉的帧数
     */
    public void setCutUpFrameCount(int frameCount) {
        Logger.i(TAG, "setCutUpFrameCount count :" + frameCount);
        // Zero or negative counts are ignored and the previous count is kept.
        if (frameCount > 0) {
            mCutupFrameCount = frameCount;
        }
    }

    public void setViewsShowOnTop(AnimatorView.ViewShowOnTop[] showViews) {
        AnimatorView animatorView = mAnimatorView;
        if (animatorView == null) {
            return;
        }
        // A null or empty array does nothing. Otherwise each non-null entry draws through this
        // view before the array goes to the animator view.
        if (showViews != null && showViews.length != 0) {
            for (AnimatorView.ViewShowOnTop showOnTop : showViews) {
                if (showOnTop != null) {
                    showOnTop.setDrawView(this);
                }
            }
            animatorView.setViewsShowOnTop(showViews);
        }
    }

    @Override
    public void setIconBitmapArray(Bitmap[] iconBitmapArray) {
        // A missing first frame rejects the whole array, leaving the earlier frames in place.
        if (iconBitmapArray == null || iconBitmapArray.length <= 0 || iconBitmapArray[0] == null) {
            return;
        }
        Logger.i(TAG, "setIconBitmapArray count :" + iconBitmapArray.length);
        mFlipFrameIcons = iconBitmapArray;
        cutupOriginFrames(mFlipFrameIcons);
    }

    private void cutupOriginFrames(Bitmap[] originBitmaps) {
        try {
            if (originBitmaps == null || originBitmaps.length <= 0) {
                return;
            }
            // Example: 20 frames with a cut of 6 gives copyOfRange(6, 14), which is 8 frames at
            // indices 6 to 13. With 12 or fewer frames the guide array keeps its earlier value,
            // which may be null.
            if (originBitmaps.length > mCutupFrameCount * 2) {
                mGuidAnimationBitmaps = Arrays.copyOfRange(mFlipFrameIcons, mCutupFrameCount, originBitmaps.length - mCutupFrameCount);
            }
        } catch (Throwable t) {
            Logger.e(TAG, "cutupOriginFrames error:", t);
        }
    }

    @Override
    public void setIconPath(final String iconPath) {
        if (TextUtils.isEmpty(iconPath)) {
            Logger.e(TAG, "setIconPath path is null return");
            return;
        }
        Utils.runOnAsyncThread(new Runnable() {
            @Override
            public void run() {
                // Decoding runs off the main thread. Only the layer update below is posted back
                // through postOnAnimation.
                Bitmap[] bitmaps = getBitmapArray(iconPath);
                if (bitmaps == null || bitmaps.length == 0) {
                    Logger.w(TAG, "setIconPath failed: empty bitmap array, please check. " + "path: " + iconPath);
                    return;
                }
                mFlipFrameIcons = bitmaps;
                cutupOriginFrames(mFlipFrameIcons);
                if (mAnimatorView != null) {
                    mAnimatorView.postOnAnimation(new Runnable() {
                        @Override
                        public void run() {
                            if (mFlipFrameLayer != null) {
                                // The guide frames are handed over even if the trim was skipped,
                                // so this may pass a stale or null array.
                                mFlipFrameLayer.setFrameBitmaps(mGuidAnimationBitmaps);
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    protected GroupLayer createGroupLayer() {
        // Order matters: the title is drawn first and the frame layer last, so the frames sit on
        // top.
        mReverseTextLayer = createTitleTextLayer();
        TextLayer subTitleTextLayer = createSubTitleTextLayer();
        mFlipFrameLayer = createFlipIcon();
        GroupLayer groupLayer = new GroupLayer(mReverseTextLayer, subTitleTextLayer, mFlipFrameLayer);
        return groupLayer;
    }

    @Override
    protected TextLayer createTitleTextLayer() {
        float x = getWidth() / 2.0f;
        // Example: height 2000 and screen width 1080 give 2000 − 748.71 = 1251.29, plus the 12dp
        // margin. The subtitle uses a 36dp margin, so it sits below the title.
        float y = (float) (getHeight() - Utils.getScreenWidth(getContext()) * 0.69325 + TITLE_TEXT_TOP_MARGIN);
        return createTextLayer(mTitleText, Color.WHITE, TEXT_SIZE_TITLE_PX, x, y, true);
    }

    @Override
    protected TextLayer createSubTitleTextLayer() {
        float x = getWidth() / 2.0f;
        float y = (float) (getHeight() - Utils.getScreenWidth(getContext()) * 0.69325 + SUB_TITLE_TEXT_TOP_MARGIN);
        return createTextLayer(mSubTitleText, COLOR_SUBTITLE, TEXT_SIZE_SUBTITLE_PX, x, y, false);
    }

    @Override
    protected FrameLayer createFlipIcon() {
        mFrameLayer = new FlipFrameLayer(mGuidAnimationBitmaps, true);
        mFrameLayer.setAnimatorDuration(2125L);
        int width = getWidth();
        // Before layout the width is 0, so the screen width is used instead.
        if (width <= 0) {
            width = Utils.getScreenWidth(getContext());
        }
        mFrameLayer.setWidth(width);
        mFrameLayer.setHeight(Utils.getScreenHeight(getContext()));
        // The same offset the text layers use, except it is based on the view width (or its
        // fallback) rather than the screen width.
        int y = (int) (getHeight() - width * 0.69325);
        mFrameLayer.setY(y);
        return mFrameLayer;
    }

    @Override
    public void start() {
        Logger.i(TAG, "start");
        mIsUserStarted = true;
        // Each start resets and builds a new layer group, so the layers are recreated every time.
        reset();
        GroupLayer groupLayer = createGroupLayer();
        AnimatorView animatorView = mAnimatorView;
        if (animatorView != null) {
            animatorView.addLayer(groupLayer);
            animatorView.startAnimation();
        }
        // Thresholds are pushed to the handler before the sensor starts, so the first readings
        // already use them.
        if (mFlipRotationHandler != null) {
            mFlipRotationHandler.setTargetRotationThreshold(mTargetRotationThreshold);
            mFlipRotationHandler.setReverseRotationThreshold(mReverseRotationThreshold);
        }
        if (mSensor != null) {
            mSensor.start();
        }
    }

    @Override
    protected void postUpdateProgress(final float rotation, final float progress) {
        Logger.d(TAG, "postUpdateProgress, rotation = " + rotation + ", progress = " + progress);
        AnimatorView animatorView = mAnimatorView;
        if (animatorView == null) {
            Logger.e(TAG, "postUpdateProgress animatorView == null");
            return;
        }
        animatorView.postOnAnimation(new Runnable() {
            @Override
            public void run() {
                if (mFlipFrameLayer != null) {
                    // Interaction progress is converted to animation progress before it reaches
                    // the frame layer.
                    mFlipFrameLayer.postProgress(switchInteractProgressToAnimProgress(progress));
                }
            }
        });
    }

    @Override
    protected void onBackInteractStart() {
        Logger.i(TAG, "onBackInteractStart");
        if (mReverseTextLayer != null) {
            // Only the title changes; the subtitle keeps its text.
            mReverseTextLayer.setText(getReverseTitleText());
        }
    }

    @Override
    protected void onInteractStart() {
        Logger.i(TAG, "onInteractStart");
        if (mFrameLayer != null) {
            // Replaces the trimmed guide frames with the full untrimmed array once interaction
            // begins.
            mFrameLayer.setFrameBitmaps(mFlipFrameIcons);
        }
    }

}
