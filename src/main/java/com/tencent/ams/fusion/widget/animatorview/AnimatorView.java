package com.tencent.ams.fusion.widget.animatorview;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.tencent.ams.fusion.widget.animatorview.layer.AnimatorLayer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Draws its layers on every animation frame once startAnimation() is called, then the views that
 * must show on top of them. Work posted with postOnAnimation runs on the UI thread before the next
 * frame is drawn.
 */
public class AnimatorView extends View {

    private final List<AnimatorLayer> mLayers = new CopyOnWriteArrayList<>();
    private volatile ViewShowOnTop[] mViewsShowOnTop;
    private long mStartTime = -1;

    public AnimatorView(Context context) {
        super(context);
    }

    public void addLayer(AnimatorLayer layer) {
        if (layer != null) {
            mLayers.add(layer);
        }
    }

    /**
     * Drops every layer and stops the animation until the next startAnimation().
     */
    public void clearLayers() {
        mLayers.clear();
        mStartTime = -1;
        postInvalidateOnAnimation();
    }

    public void startAnimation() {
        mStartTime = AnimationUtils.currentAnimationTimeMillis();
        postInvalidateOnAnimation();
    }

    public void setViewsShowOnTop(ViewShowOnTop[] views) {
        mViewsShowOnTop = views;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mStartTime < 0) {
            return;
        }
        long playTime = AnimationUtils.currentAnimationTimeMillis() - mStartTime;
        for (AnimatorLayer layer : mLayers) {
            layer.draw(canvas, playTime);
        }
        ViewShowOnTop[] views = mViewsShowOnTop;
        if (views != null) {
            for (ViewShowOnTop view : views) {
                if (view != null) {
                    view.draw(canvas, this);
                }
            }
        }
        postInvalidateOnAnimation();
    }

    /**
     * A view of the host (a skip button, a label) drawn again over the animation, at its place in
     * the draw view, the view that holds the animation.
     */
    public static class ViewShowOnTop {
        private final View mView;
        private View mDrawView;

        public ViewShowOnTop(View view) {
            mView = view;
        }

        public void setDrawView(View drawView) {
            mDrawView = drawView;
        }

        void draw(Canvas canvas, View animatorView) {
            View view = mView;
            if (view == null || view.getVisibility() != VISIBLE) {
                return;
            }
            int[] viewLocation = new int[2];
            int[] baseLocation = new int[2];
            view.getLocationInWindow(viewLocation);
            (mDrawView != null ? mDrawView : animatorView).getLocationInWindow(baseLocation);
            canvas.save();
            canvas.translate(viewLocation[0] - baseLocation[0], viewLocation[1] - baseLocation[1]);
            view.draw(canvas);
            canvas.restore();
        }
    }
}
