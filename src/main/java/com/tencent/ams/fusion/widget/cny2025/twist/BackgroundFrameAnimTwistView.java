/*
 * Drives a two-sided frame animation from device twist rotation. A rotation sensor feeds a
 * TwistRotationHandlerV2, which reports start, progress, back-progress, success and sensor-error
 * events to a nested callback. The callback holds the view only weakly and forwards each event to
 * the view and to an optional listener. Progress is mapped onto a slice of the frame animation and
 * posted to the frame layer on the next animation frame. The first success stops the sensor and
 * reports the result once.
 */
package com.tencent.ams.fusion.widget.cny2025.twist;

import android.content.Context;

import com.tencent.ams.fusion.widget.animatorview.layer.GroupLayer;
import com.tencent.ams.fusion.widget.cny2025.flip.BackgroundFrameAnimFlipView;
import com.tencent.ams.fusion.widget.twist.TwistRotationHandlerV2;
import com.tencent.ams.fusion.widget.utils.Logger;
import com.tencent.ams.fusion.widget.utils.RotationSensor;

import java.lang.ref.WeakReference;

/**
 * Reuses the parent's sensor, animator view and frame layer fields, but routes sensor events
 * through a twist handler instead of the parent's own handling.
 */
public class BackgroundFrameAnimTwistView extends BackgroundFrameAnimFlipView {
    private static final String TAG = "BackgroundFrameAnimTwistView";
    /**
     * Set once the first success has been handled, so later success events are ignored.
     */
    private boolean mIsInteractSuccess;
    private TwistRotationHandlerV2 mTwistRotationHandler;
    private ICNYTwistViewListener mInteractListener;

    public BackgroundFrameAnimTwistView(Context context) {
        super(context);
    }

    @Override
    protected void initSensor(Context context, RotationSensor sensor) {
        if (sensor != null) {
            this.mSensor = sensor;
        } else {
            this.mSensor = new RotationSensor(context);
        }
        // The callback gets a WeakReference so the handler and sensor chain does not keep this
        // view reachable, and every callback checks for a cleared reference.
        this.mTwistRotationHandler = new TwistRotationHandlerV2(new TwistInteractiveCallback(new WeakReference<>(this)));
        this.mTwistRotationHandler.setDirection(2);
        // The same handler is registered again in onAttachedToWindow, after detach has cleared it.
        this.mSensor.setOnRotationChangeListener(this.mTwistRotationHandler);
    }

    @Override
    protected void postUpdateProgress(float rotation, float currentProgress) {
        if (this.mAnimatorView == null) {
            Logger.e("BackgroundFrameAnimTwistView", "postUpdateProgress animatorView == null");
        } else {
            // Sensor callbacks arrive outside the drawing cycle, so the layer update is queued on
            // the animator view's next animation frame.
            this.mAnimatorView.postOnAnimation(new Runnable() {
                @Override
                public void run() {
                    // The frame layer is read when the runnable runs, not when it is posted, so it
                    // may have become null in between.
                    if (BackgroundFrameAnimTwistView.this.mFlipFrameLayer != null) {
                        BackgroundFrameAnimTwistView.this.mFlipFrameLayer.postProgress(BackgroundFrameAnimTwistView.this.switchInteractProgressToAnimProgress(rotation, currentProgress));
                    }

                }

            });
        }
    }

    @Override
    public void start() {
        this.mIsUserStarted = true;
        // Reset runs before a fresh group layer is added, so the new layer starts from a cleared
        // state.
        this.reset();
        GroupLayer groupLayer = this.createGroupLayer();
        if (this.mAnimatorView != null) {
            this.mAnimatorView.addLayer(groupLayer);
            this.mAnimatorView.startAnimation();
        }

        if (this.mTwistRotationHandler != null) {
            // Thresholds are pushed to the handler before the sensor starts, so the first rotation
            // events are judged against them.
            this.mTwistRotationHandler.setTargetAngle(mTargetRotationThreshold);
            this.mTwistRotationHandler.setReverseAngle(mReverseRotationThreshold);
        }

        if (this.mSensor != null) {
            this.mSensor.start();
        }

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (this.mSensor != null) {
            this.mSensor.setOnRotationChangeListener(this.mTwistRotationHandler);
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.mSensor != null) {
            // Clearing the listener stops callbacks into a detached view. The sensor itself is not
            // stopped here.
            this.mSensor.setOnRotationChangeListener(null);
        }

    }

    public void setInteractListener(ICNYTwistViewListener interactListener) {
        this.mInteractListener = interactListener;
    }

    private void handleInteractSuccess() {
        if (this.mIsInteractSuccess) {
            Logger.i("BackgroundFrameAnimTwistView", "handleInteractSuccess, interact has finished, just return");
        } else {
            // The sensor is stopped before the listener is told, so no further progress events
            // follow the success result.
            if (this.mSensor != null) {
                this.mSensor.stop();
            } else {
                Logger.i("BackgroundFrameAnimTwistView", "onInteractSuccess, sensor is null");
            }

            if (this.mInteractListener != null) {
                this.mInteractListener.onInteractResult(true);
            } else {
                Logger.i("BackgroundFrameAnimTwistView", "onInteractSuccess, listener is null");
            }

            // The flag is set only after the listener returns.
            this.mIsInteractSuccess = true;
        }
    }

    // Positive rotations map into the first quarter of the frame animation, negative ones from its midpoint on.
    private float switchInteractProgressToAnimProgress(float rotation, float currentProgress) {
        // With rotation exactly 0, progress stays 0 and the result is 0.5. A currentProgress of 0
        // with positive rotation becomes -0.0, which is not below 0, so it also gives 0.5.
        float progress = 0F;
        if (rotation > 0) {
            currentProgress *= -1;
            progress = currentProgress / 100F;
        } else if (rotation < 0) {
            progress = currentProgress / 100F;
        }
        // Example: rotation > 0 and currentProgress 40 gives progress -0.4, so 0.25 - 0.6 * 0.25 =
        // 0.10. At 100 the result is 0.25.
        if (progress < 0) {
            return 0.25F - ((progress + 1) * 0.25F);
        }
        // Example: rotation < 0 and currentProgress 40 gives 0.25 * 0.4 + 0.5 = 0.60. At 100 the
        // result is 0.75.
        return 0.25F * progress + 0.5F;
    }

    /**
     * Being static, the class keeps no implicit outer reference. The weak reference is its only
     * link to the view.
     */
    private static final class TwistInteractiveCallback implements TwistRotationHandlerV2.TwistCallbackV2 {
        WeakReference<BackgroundFrameAnimTwistView> twistViewWeakReference;

        public TwistInteractiveCallback(WeakReference<BackgroundFrameAnimTwistView> weakReference) {
            this.twistViewWeakReference = weakReference;
        }

        @Override
        public void onInteractStart() {
            Logger.i("BackgroundFrameAnimTwistView", "onInteractStart");
            BackgroundFrameAnimTwistView animTwistView = null;
            if (this.twistViewWeakReference != null) {
                animTwistView = this.twistViewWeakReference.get();
            }

            if (animTwistView == null) {
                Logger.e("BackgroundFrameAnimTwistView", "onInteractStart animTwistView == null");
            } else {
                // The start flag is set and the entrance animation stopped before anyone is
                // notified, so listeners see the interaction state already in place.
                animTwistView.mIsInteractStart = true;
                animTwistView.tryStopEntranceAnimation();
                if (animTwistView.mInteractListener != null) {
                    animTwistView.mInteractListener.onInteractStart();
                } else {
                    Logger.i("BackgroundFrameAnimTwistView", "onInteractStart, listener is null");
                }

                // The view's own start hook runs after the external listener, not before.
                animTwistView.onInteractStart();
            }

        }

        @Override
        public void onInteractProgress(float rotation, int currentProgress) {
            Logger.d("BackgroundFrameAnimTwistView", "onInteractProgress, rotation = " + rotation + ", currentProgress = " + currentProgress);
            BackgroundFrameAnimTwistView animTwistView = null;
            if (this.twistViewWeakReference != null) {
                animTwistView = this.twistViewWeakReference.get();
            }

            if (animTwistView == null) {
                Logger.e("BackgroundFrameAnimTwistView", "onInteractProgress animTwistView == null");
            } else {
                // The int progress widens to float here. The frame layer is updated before the
                // listener is told.
                animTwistView.postUpdateProgress(rotation, currentProgress);
                if (animTwistView.mInteractListener != null) {
                    animTwistView.mInteractListener.onInteractProgress(rotation, currentProgress);
                } else {
                    Logger.i("BackgroundFrameAnimTwistView", "onInteractProgress, listener is null");
                }
            }

        }

        @Override
        public void onBackInteractProgress(float rotation, int currentProgress) {
            Logger.d("BackgroundFrameAnimTwistView", "onBackInteractProgress, rotation = " + rotation + ", currentProgress = " + currentProgress);
            BackgroundFrameAnimTwistView animTwistView = null;
            if (this.twistViewWeakReference != null) {
                animTwistView = this.twistViewWeakReference.get();
            }

            if (animTwistView == null) {
                Logger.e("BackgroundFrameAnimTwistView", "onBackInteractProgress animTwistView == null");
            } else {
                // Back progress takes the same path as forward progress. The rotation sign alone
                // picks which half of the animation is shown.
                animTwistView.postUpdateProgress(rotation, currentProgress);
                if (animTwistView.mInteractListener != null) {
                    animTwistView.mInteractListener.onBackInteractProgress(rotation, currentProgress);
                } else {
                    Logger.i("BackgroundFrameAnimTwistView", "onBackInteractProgress, listener is null");
                }
            }

        }

        @Override
        public void onInteractSuccess() {
            Logger.i("BackgroundFrameAnimTwistView", "onInteractSuccess");
            BackgroundFrameAnimTwistView animTwistView = null;
            if (this.twistViewWeakReference != null) {
                animTwistView = this.twistViewWeakReference.get();
            }

            if (animTwistView == null) {
                Logger.e("BackgroundFrameAnimTwistView", "onInteractSuccess animTwistView == null");
            } else {
                // All success handling, including the duplicate guard, lives in
                // handleInteractSuccess, which is where repeated events are dropped.
                animTwistView.handleInteractSuccess();
            }

        }

        @Override
        public void onBackInteractStart() {
            Logger.i("BackgroundFrameAnimTwistView", "onBackInteractStart");
            BackgroundFrameAnimTwistView animTwistView = null;
            if (this.twistViewWeakReference != null) {
                animTwistView = this.twistViewWeakReference.get();
            }

            if (animTwistView == null) {
                Logger.e("BackgroundFrameAnimTwistView", "onBackInteractStart animTwistView == null");
            } else {
                // Only the view's hook runs for a back start. The external listener is not
                // notified of this event.
                animTwistView.onBackInteractStart();
            }

        }

        @Override
        public void onSensorError() {
            Logger.i("BackgroundFrameAnimTwistView", "onSensorError");
            BackgroundFrameAnimTwistView animTwistView = null;
            if (this.twistViewWeakReference != null) {
                animTwistView = this.twistViewWeakReference.get();
            }

            if (animTwistView == null) {
                Logger.e("BackgroundFrameAnimTwistView", "onSensorError animTwistView == null");
            } else {
                if (animTwistView.mInteractListener != null) {
                    // A sensor error is only forwarded. The view does not stop the sensor or
                    // change its state here.
                    animTwistView.mInteractListener.onSensorError();
                } else {
                    Logger.i("BackgroundFrameAnimTwistView", "onSensorError, listener is null");
                }

            }
        }
    }
}
