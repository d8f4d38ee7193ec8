package com.tencent.ams.music.widget.scratch.impl;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

/**
 * Points along a Bezier curve.
 */
public final class BezierUtils {

    private BezierUtils() {
    }

    /**
     * The curve of the control points (the first and last are its ends) as frames evenly timed
     * points, from the first control point to the last.
     */
    public static List<PointF> buildBezierPoint(List<PointF> controlPoints, int frames) {
        List<PointF> points = new ArrayList<>(frames);
        int count = controlPoints.size();
        float[] xs = new float[count];
        float[] ys = new float[count];
        for (int frame = 0; frame < frames; frame++) {
            float t = frames > 1 ? frame / (float) (frames - 1) : 0;
            for (int i = 0; i < count; i++) {
                xs[i] = controlPoints.get(i).x;
                ys[i] = controlPoints.get(i).y;
            }
            // de Casteljau: fold the points pairwise until one is left.
            for (int level = count - 1; level > 0; level--) {
                for (int i = 0; i < level; i++) {
                    xs[i] += (xs[i + 1] - xs[i]) * t;
                    ys[i] += (ys[i + 1] - ys[i]) * t;
                }
            }
            points.add(new PointF(xs[0], ys[0]));
        }
        return points;
    }
}
