/*
 * Decodes a filled rectangle (matrix, rect, color, eight radii) from the buffer in UpdateData and
 * paints it in OnDraw under that matrix. A rounded rectangle is drawn when either of the first two
 * radii is positive and the platform offers the float-coordinate drawRoundRect; otherwise a plain
 * rectangle is drawn. Until UpdateData has set a non-empty rect, OnDraw draws nothing.
 */
package com.pelronix.embedded.SubView.Canvas.PxDrawItem;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;

import com.pelronix.embedded.PxLog;

public class PxDrawFillRect extends PxDrawBase implements PxDrawItemBase {
    private Matrix mMatrix = new Matrix();
    private Rect mRect = new Rect();
    private Paint mPaint = new Paint();
    private float[] mRadius = new float[]{0, 0, 0, 0, 0, 0, 0, 0};
    private int mColor = 0;

    private boolean HasRadius() {
        return mRadius[0] > 0 || mRadius[1] > 0;
    }

    private boolean SupportRadius() {
        // The float-coordinate drawRoundRect overload used below needs API level 21.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    private void DrawRect(Canvas canvas) {
        if (HasRadius() && SupportRadius()) {
            mPaint.setAntiAlias(true);
            canvas.drawRoundRect(
                    mRect.left, mRect.top, mRect.right, mRect.bottom,
                    mRadius[0], mRadius[1],
                    mPaint);
        } else {
            canvas.drawRect(mRect, mPaint);
        }
    }

    @Override
    public int OnDraw(Canvas canvas) {
        if (mRect.width() == 0 || mRect.height() == 0) {
            return 0;
        }

        try {
            canvas.save();
            {
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(mColor);

                // setMatrix replaces the canvas matrix outright instead of combining it with the
                // current one; the restore() afterwards brings back the saved matrix.
                canvas.setMatrix(mMatrix);

                DrawRect(canvas);

            }
            canvas.restore();
        } catch (Exception ex) {
            PxLog.Error(String.format("FillRect err: %s", ex.getMessage()));
        }
        return 0;
    }

    @Override
    public int Type() {
        return 7;
    }

    @Override
    public int UpdateData(byte[] data, int pos) {
        Reset(pos);
        this.ParseMatrix(mMatrix, data);
        this.ParseRect(mRect, data);
        this.mColor = this.ParseColor(data);
        this.ParseRadius(mRadius, data);
        // The fields take 24 + 16 + 4 + 32 = 76 bytes, which is returned so the caller can step to
        // the next item.
        return this.GetOffsetLength();
    }
}
