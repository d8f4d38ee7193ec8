package com.tencent.ams.fusion.widget.animatorview.layer;

import android.graphics.Canvas;

/**
 * Draws its layers in the given order, the last on top.
 */
public class GroupLayer extends AnimatorLayer {

    private final AnimatorLayer[] mLayers;

    public GroupLayer(AnimatorLayer... layers) {
        mLayers = layers;
    }

    @Override
    public void draw(Canvas canvas, long playTime) {
        if (mLayers == null) {
            return;
        }
        for (AnimatorLayer layer : mLayers) {
            if (layer != null) {
                layer.draw(canvas, playTime);
            }
        }
    }
}
