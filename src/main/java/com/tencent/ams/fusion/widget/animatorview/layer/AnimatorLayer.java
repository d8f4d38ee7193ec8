package com.tencent.ams.fusion.widget.animatorview.layer;

import android.graphics.Canvas;

/**
 * One drawing of an AnimatorView, placed by its top left corner and size in the view's pixels.
 */
public abstract class AnimatorLayer {

    protected float mX;
    protected float mY;
    protected int mWidth;
    protected int mHeight;

    public void setX(float x) {
        mX = x;
    }

    public void setY(float y) {
        mY = y;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public void setHeight(int height) {
        mHeight = height;
    }

    /**
     * @param playTime milliseconds since the view's animation started
     */
    public abstract void draw(Canvas canvas, long playTime);
}
