package com.tencent.ams.fusion.widget.cny2025.flip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.FrameLayout;

import com.tencent.ams.fusion.widget.animatorview.AnimatorView;
import com.tencent.ams.fusion.widget.animatorview.layer.FrameLayer;
import com.tencent.ams.fusion.widget.animatorview.layer.GroupLayer;
import com.tencent.ams.fusion.widget.animatorview.layer.TextLayer;
import com.tencent.ams.fusion.widget.twist.TwistRotationHandlerV2;
import com.tencent.ams.fusion.widget.utils.Logger;
import com.tencent.ams.fusion.widget.utils.RotationSensor;
import com.tencent.ams.fusion.widget.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * The CNY "flip" splash: a frame animation with a title and subtitle over the splash. Until the
 * user moves, the icon's guide frames loop; then the phone's flip (rotation about the screen's
 * horizontal axis) drives the frames: flipping it to the target angle, then back by the reverse
 * angle, completes the interaction and stops the sensor.
 */
public abstract class FrameAnimFlipView extends FrameLayout {

    private static final String TAG = "FrameAnimFlipView";

    protected static final int COLOR_SUBTITLE = Color.parseColor("#CCFFFFFF");
    protected static final float TEXT_SIZE_TITLE_PX = Utils.dp2px(24);
    protected static final float TEXT_SIZE_SUBTITLE_PX = Utils.dp2px(14);

    protected AnimatorView mAnimatorView;
    protected Bitmap[] mFlipFrameIcons;
    protected FrameLayer mFlipFrameLayer;
    protected FlipRotationHandler mFlipRotationHandler;
    protected RotationSensor mSensor;
    protected volatile boolean mIsUserStarted;
    protected volatile boolean mIsInteractStart;
    protected float mTargetRotationThreshold = 30;
    protected float mReverseRotationThreshold = 15;
    protected String mTitleText = "翻转手机";
    protected String mSubTitleText = "跳转详情页或第三方应用";

    public FrameAnimFlipView(Context context) {
        super(context);
        mAnimatorView = new AnimatorView(context);
        addView(mAnimatorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        initSensor(context, null);
    }

    public abstract void setIconBitmapArray(Bitmap[] iconBitmapArray);

    /**
     * A folder of frame images, shown in the order of their names (shorter names first, so
     * "2.png" comes before "10.png").
     */
    public abstract void setIconPath(String iconPath);

    public abstract void start();

    protected abstract GroupLayer createGroupLayer();

    protected abstract TextLayer createTitleTextLayer();

    protected abstract TextLayer createSubTitleTextLayer();

    protected abstract FrameLayer createFlipIcon();

    protected abstract void postUpdateProgress(float rotation, float progress);

    protected abstract void onInteractStart();

    protected abstract void onBackInteractStart();

    protected void initSensor(Context context, RotationSensor sensor) {
        mSensor = sensor != null ? sensor : new RotationSensor(context);
        mFlipRotationHandler = new FlipRotationHandler(new FlipCallback());
        mSensor.setOnRotationChangeListener(mFlipRotationHandler);
    }

    /**
     * Stops the sensor and drops the layers and the interaction, ready for start().
     */
    protected void reset() {
        mIsInteractStart = false;
        if (mSensor != null) {
            mSensor.stop();
        }
        if (mAnimatorView != null) {
            mAnimatorView.clearLayers();
        }
    }

    protected TextLayer createTextLayer(String text, int color, float textSize, float x, float y, boolean bold) {
        TextLayer layer = new TextLayer(text, color, textSize, bold);
        layer.setX(x);
        layer.setY(y);
        return layer;
    }

    protected String getReverseTitleText() {
        return "翻回手机";
    }

    /**
     * Interaction progress (0 to 100) to the share of the frames shown.
     */
    protected float switchInteractProgressToAnimProgress(float progress) {
        return progress / 100f;
    }

    /**
     * The guide loop ends when the user starts: the frames stand still at the start until
     * progress moves them.
     */
    protected void tryStopEntranceAnimation() {
        if (!mIsUserStarted || mAnimatorView == null) {
            return;
        }
        mAnimatorView.postOnAnimation(new Runnable() {
            @Override
            public void run() {
                if (mFlipFrameLayer != null) {
                    mFlipFrameLayer.postProgress(0);
                }
            }
        });
    }

    protected Bitmap[] getBitmapArray(String iconPath) {
        File[] files = new File(iconPath).listFiles();
        if (files == null) {
            return null;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                int byLength = Integer.compare(a.getName().length(), b.getName().length());
                return byLength != 0 ? byLength : a.getName().compareTo(b.getName());
            }
        });
        List<Bitmap> bitmaps = new ArrayList<>();
        for (File file : files) {
            try (InputStream in = new FileInputStream(file)) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap != null) {
                    bitmaps.add(bitmap);
                }
            } catch (IOException e) {
                Logger.e(TAG, "getBitmapArray, cannot read " + file, e);
            }
        }
        return bitmaps.toArray(new Bitmap[0]);
    }

    /**
     * Follows the flip, the rotation about the x axis, in either direction.
     */
    protected static class FlipRotationHandler extends TwistRotationHandlerV2 {

        public FlipRotationHandler(TwistCallbackV2 callback) {
            super(callback);
        }

        public void setTargetRotationThreshold(float threshold) {
            setTargetAngle(threshold);
        }

        public void setReverseRotationThreshold(float threshold) {
            setReverseAngle(threshold);
        }

        @Override
        protected float getRotation(float x, float y, float z) {
            return x;
        }
    }

    private class FlipCallback implements TwistRotationHandlerV2.TwistCallbackV2 {
        @Override
        public void onInteractStart() {
            mIsInteractStart = true;
            tryStopEntranceAnimation();
            FrameAnimFlipView.this.onInteractStart();
        }

        @Override
        public void onInteractProgress(float rotation, int currentProgress) {
            postUpdateProgress(rotation, currentProgress);
        }

        @Override
        public void onBackInteractStart() {
            FrameAnimFlipView.this.onBackInteractStart();
        }

        @Override
        public void onBackInteractProgress(float rotation, int currentProgress) {
            postUpdateProgress(rotation, currentProgress);
        }

        @Override
        public void onInteractSuccess() {
            Logger.i(TAG, "onInteractSuccess");
            if (mSensor != null) {
                mSensor.stop();
            }
        }

        @Override
        public void onSensorError() {
            Logger.e(TAG, "onSensorError");
        }
    }
}
