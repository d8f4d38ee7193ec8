package com.tencent.ams.fusion.widget.twist;

import com.tencent.ams.fusion.widget.utils.RotationSensor;

/**
 * Turns the phone's twist (rotation about the axis out of the screen) into an interaction: turning
 * it to the target angle is the first half, turning it back by the reverse angle completes it.
 * Progress is the share of the target angle turned, 0 to 100, in both halves, so it falls again
 * while the phone turns back.
 */
public class TwistRotationHandlerV2 implements RotationSensor.OnRotationChangeListener {

    /** Only a turn to the left (counter-clockwise, positive rotation) counts. */
    public static final int DIRECTION_LEFT = 0;
    /** Only a turn to the right (clockwise, negative rotation) counts. */
    public static final int DIRECTION_RIGHT = 1;
    /** A turn either way counts. */
    public static final int DIRECTION_BOTH = 2;

    /** Smaller turns are taken as the hand's shake, not as the start of the interaction. */
    private static final float START_ANGLE = 2f;

    public interface TwistCallbackV2 {
        void onInteractStart();

        void onInteractProgress(float rotation, int currentProgress);

        void onBackInteractStart();

        void onBackInteractProgress(float rotation, int currentProgress);

        void onInteractSuccess();

        void onSensorError();
    }

    private final TwistCallbackV2 mCallback;
    private int mDirection = DIRECTION_BOTH;
    private float mTargetAngle;
    private float mReverseAngle;

    private boolean mInteractStarted;
    private boolean mTargetReached;
    private float mPeakAngle;

    public TwistRotationHandlerV2(TwistCallbackV2 callback) {
        mCallback = callback;
    }

    public void setDirection(int direction) {
        mDirection = direction;
    }

    public void setTargetAngle(float targetAngle) {
        mTargetAngle = targetAngle;
    }

    public void setReverseAngle(float reverseAngle) {
        mReverseAngle = reverseAngle;
    }

    /**
     * The rotation this handler follows, in degrees; a twist follows the z axis.
     */
    protected float getRotation(float x, float y, float z) {
        return z;
    }

    @Override
    public void onRotationChanged(float x, float y, float z) {
        if (mCallback == null) {
            return;
        }
        float rotation = getRotation(x, y, z);
        float angle;
        if (mDirection == DIRECTION_LEFT) {
            angle = Math.max(0, rotation);
        } else if (mDirection == DIRECTION_RIGHT) {
            angle = Math.max(0, -rotation);
        } else {
            angle = Math.abs(rotation);
        }
        if (!mInteractStarted) {
            if (angle < START_ANGLE) {
                return;
            }
            mInteractStarted = true;
            mCallback.onInteractStart();
        }
        int progress = (int) Math.min(100, angle * 100 / mTargetAngle);
        if (!mTargetReached) {
            mCallback.onInteractProgress(rotation, progress);
            if (angle >= mTargetAngle) {
                mTargetReached = true;
                mPeakAngle = angle;
                mCallback.onBackInteractStart();
            }
            return;
        }
        mPeakAngle = Math.max(mPeakAngle, angle);
        mCallback.onBackInteractProgress(rotation, progress);
        if (mPeakAngle - angle >= mReverseAngle) {
            mCallback.onInteractSuccess();
        }
    }

    @Override
    public void onSensorError() {
        if (mCallback != null) {
            mCallback.onSensorError();
        }
    }
}
