/*
 * Draws a rectangular border item whose transform, rect, per-side widths and colors, and corner
 * radii are read from a byte record by UpdateData. UpdateData then picks one of three border
 * styles. OnDraw replays that state onto a Canvas under the parsed matrix, as a rounded stroke, a
 * single uniform stroke or four separately colored side lines. The Matrix, Rect and Paint are
 * allocated once and reused, so each update overwrites the previous values in place.
 */
package com.pelronix.embedded.SubView.Canvas.PxDrawItem;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;

import com.pelronix.embedded.PxLog;
import com.pelronix.embedded.SubView.Canvas.PxDrawUtil;

public class PxDrawRect extends PxDrawBase implements PxDrawItemBase {

    private Matrix mMatrix = new Matrix();
    private Rect   mRect = new Rect();
    private Paint  mPaint = new Paint();
    // Left, Top, Right, Bottom
    private int[] mWidths = new int[]{0, 0, 0, 0};
    private int[] mColors = new int[]{0, 0, 0, 0};
    /**
     * Eight radius slots filled by ParseRadius; only slots 0 and 1 are read, as the x and y corner
     * radii passed to drawRoundRect.
     */
    private float[] mRadius = new float[]{0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f};
    private BorderType mBorderType = BorderType.Simple;

    /**
     * True when either of the first two radius slots is positive, so radii {0, 6, ...} still count
     * as rounded.
     */
    private boolean HasRadius() {
        return mRadius[0] > 0 || mRadius[1] > 0;
    }

    public PxDrawRect() {
    }

    public int Type() {
        return 5;
    }

    /**
     * The float-coordinate drawRoundRect overload used in OnDraw exists only from API 21
     * (Lollipop).
     */
    private boolean SupportRoundBorder() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Returns 0 on every path, including the empty-rect early exit and after a caught exception;
     * errors are only logged.
     */
    @Override
    public int OnDraw(Canvas canvas) {
        // 宽或高为0时不绘制
        if (mRect.width() == 0 || mRect.height() == 0) {
            return 0;
        }

        try {
            // This save pairs with the restore after drawing, so the matrix set next applies only
            // to this item.
            canvas.save();

            canvas.setMatrix(mMatrix);
            mPaint.setStyle(Paint.Style.STROKE);

            if (mBorderType == BorderType.Round && SupportRoundBorder()) {
                // 5.0及以上使用canvas的api，圆角自动处理边框部分
                // 只取第一个参数
                if (mWidths[0] > 0) {
                    // A stroke is centered on its path, so each edge is inset by half the width to
                    // keep the whole stroke inside mRect; for example, rect 0..100 with width 4
                    // strokes the path at 2..98 and paints 0..100.
                    float width = mWidths[0] / 2.0f;
                    mPaint.setStrokeWidth(mWidths[0]);
                    mPaint.setColor(mColors[0]);
                    // 需要设置抗锯齿
                    mPaint.setAntiAlias(true);

                    float left = mRect.left + width;
                    float top = mRect.top + width;
                    float right = mRect.right - width;
                    float bottom = mRect.bottom - width;

                    canvas.drawRoundRect(left, top, right, bottom, mRadius[0], mRadius[1], mPaint);
                }
            } else if (mBorderType == BorderType.Simple) {
                // 只取第一个参数
                if (mWidths[0] > 0) {
                    // Uses the same half-width inset as the rounded case, taking side 0's width
                    // and color for all four sides.
                    float width = mWidths[0] / 2.0f;
                    mPaint.setStrokeWidth(mWidths[0]);
                    mPaint.setColor(mColors[0]);

                    canvas.drawRect(mRect.left + width, mRect.top + width, mRect.right - width, mRect.bottom - width, mPaint);
                }
            } else if (mBorderType == BorderType.Colorful) {
                // Each side is a separate line spanning the full edge, so each corner square is
                // painted by two sides; sides are drawn left, top, right, bottom, and the later
                // color wins at each corner.
                float width;
                // Left
                if (mWidths[0] > 0) {
                    width = mWidths[0] / 2.0f;
                    mPaint.setStrokeWidth(mWidths[0]);
                    mPaint.setColor(mColors[0]);

                    canvas.drawLine(mRect.left + width,
                                    mRect.top,
                                    mRect.left + width,
                                    mRect.top + mRect.height(),
                                    mPaint);
                }

                // Top
                if (mWidths[1] > 0) {
                    width = mWidths[1] / 2.0f;
                    mPaint.setStrokeWidth(mWidths[1]);
                    mPaint.setColor(mColors[1]);
                    canvas.drawLine(mRect.left,
                                    mRect.top + width,
                                    mRect.left + mRect.width(),
                                    mRect.top + width,
                                    mPaint);
                }

                // Right
                if (mWidths[2] > 0) {
                    width = mWidths[2] / 2.0f;
                    mPaint.setStrokeWidth(mWidths[2]);
                    mPaint.setColor(mColors[2]);
                    // Example: left 10, width 100 and stroke 6 put the line at x = 10 - 3 + 100 =
                    // 107, which covers 104..110 and ends at the rect's right edge.
                    canvas.drawLine(mRect.left - width + mRect.width(),
                                    mRect.top,
                                    mRect.left + mRect.width() - width,
                                    mRect.top + mRect.height(),
                                    mPaint);

                }

                // Bottom
                if (mWidths[3] > 0) {
                    width = mWidths[3] / 2.0f;
                    mPaint.setStrokeWidth(mWidths[3]);
                    mPaint.setColor(mColors[3]);
                    // Mirrors the right side vertically: y = top + height - half width keeps the
                    // bottom stroke inside the rect.
                    canvas.drawLine(mRect.left,
                            mRect.top - width + mRect.height(),
                            mRect.left + mRect.width(),
                            mRect.top - width + mRect.height(),
                            mPaint);
                }
            }
            canvas.restore();
        } catch (Exception e) {
            PxLog.Error(String.format("Draw Border err: %s", e.getMessage()));
        }
        return 0;
    }

    /**
     * Round wins whenever a radius is set on a supporting API, whatever the side differences are.
     * With a radius on an older API the choice falls through to the width and color comparison, so
     * the corners are drawn square.
     */
    private void SelectBorderType() {
        if (HasRadius() && SupportRoundBorder()) {
            mBorderType = BorderType.Round;
        } else if (PxDrawUtil.HasDiffElement(mWidths, 4) ||
                PxDrawUtil.HasDiffElement(mColors, 4)) {
            // 宽度或颜色不等
            mBorderType = BorderType.Colorful;
        } else {
            // 宽度和颜色都相等
            mBorderType = BorderType.Simple;
        }
    }

    @Override
    public int UpdateData(byte[] data, int start) {
        // Reset puts the parse cursor at start, and each Parse call below reads its field in turn,
        // so this order must match the record's byte layout.
        Reset(start);
        ParseMatrix(mMatrix, data);
        ParseRect(mRect, data);
        ParseWidth(mWidths, data);
        ParseLineType(data);
        ParseColor(mColors, data);
        ParseRadius(mRadius, data);
        // The style is chosen only after widths, colors and radii are all parsed, because it
        // depends on all three.
        SelectBorderType();

        return GetOffsetLength();
    }
}
