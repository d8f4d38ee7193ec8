package com.pelronix.embedded.SubView.Canvas.PxDrawItem;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.pelronix.embedded.PxLog;

/**
 * Draws one straight line under its own matrix. Record layout: matrix 24, start point 8, end point
 * 8, width float 4, color 4, which is 48 bytes.
 */
public class PxDrawLine extends PxDrawBase implements PxDrawItemBase {
    private Matrix mMatrix = new Matrix();
    private Paint mPaint = new Paint();
    private float[] mFrom = new float[]{0f, 0f};
    private float[] mTo = new float[]{0f, 0f};
    private float mWidth = 0f;
    private int mColor = 0;

    @Override
    public int OnDraw(Canvas canvas) {
        if (mWidth <= 0) {
            return 0;
        }
        try {
            canvas.save();
            canvas.setMatrix(mMatrix);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(mWidth);
            mPaint.setColor(mColor);
            canvas.drawLine(mFrom[0], mFrom[1], mTo[0], mTo[1], mPaint);
            canvas.restore();
        } catch (Exception e) {
            PxLog.Error(String.format("DrawLine err: %s", e.getMessage()));
        }
        return 0;
    }

    @Override
    public int Type() {
        return 8;
    }

    @Override
    public int UpdateData(byte[] data, int pos) {
        Reset(pos);
        ParseMatrix(mMatrix, data);
        ParsePoint(mFrom, data);
        ParsePoint(mTo, data);
        mWidth = ParseFloat(data);
        mColor = ParseColor(data);
        return GetOffsetLength();
    }
}
