/*
 * Holds one text draw item. UpdateData reads a font id, a length-prefixed string, a transform, a
 * position rect, a fill color and trailing stroke and spacing fields from a byte record. OnDraw
 * fills the text using the paint of the font looked up through PxCanvasMgr, and draws nothing
 * while that font id has no font.
 */
package com.pelronix.embedded.SubView.Canvas.PxDrawItem;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import com.pelronix.embedded.PxLog;
import com.pelronix.embedded.SubView.Canvas.PxCanvasFont.PxCanvasFont;
import com.pelronix.embedded.SubView.Canvas.PxCanvasMgr;

import java.util.Arrays;

public class PxDrawText extends PxDrawBase implements PxDrawItemBase {
    private Matrix mMatrix = new Matrix();
    private Rect   mTextRect = new Rect();
    private String mDrawText = "";
    private int mColor = 0;
    private int mFontId = 0;
    private float mBlur = 0;
    private float mTextOffset = 0;
    private float mSpacing = 0; // 间距
    private float mStrokeWidth = 0;
    private int mStrokeColor = 0;

    public PxDrawText() {

    }

    public int Type() {
        return 4;
    }

    @Override
    public int OnDraw(Canvas canvas) {
        try {
            // The lookup also refreshes mTextOffset from the font, so it must run before drawText
            // reads that offset.
            Paint paint = GetPaintByFontId();
            if (paint != null) {
                canvas.save();

                canvas.setMatrix(mMatrix);
                // The paint comes from the font entry, not from this item, so style and color are
                // set again on every draw.
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(mColor);

                // drawText's y is the baseline, and the font offset shifts it down from the rect
                // top.
                canvas.drawText(mDrawText, mTextRect.left, mTextRect.top + mTextOffset, paint);
                canvas.restore();
            }
        } catch (Exception e) {
            PxLog.Error(String.format("DrawText err: %s", e.getMessage()));
        }
        return 0;
    }

    @Override
    public int UpdateData(byte[] data, int start) {
        // A remainder of 61 bytes or fewer (4 + 56 + 0 + 1) is rejected before parsing and returns
        // 10; for example, 62 bytes after start passes.
        if (!ValidLen(data.length - start)) {
            PxLog.Error("Draw Text Error len:" + data.length);
            return 10;
        }
        Reset(start);
        mFontId = ParseInt(data);
        int strLen = ParseInt(data);
        // The copy happens only when the string ends strictly before the buffer end; otherwise the
        // previous text stays. The cursor still advances by strLen either way, and the bytes
        // decode with the platform default charset.
        if (mOffset + strLen < data.length)
            mDrawText = new String(Arrays.copyOfRange(data, mOffset, mOffset + strLen));
        else
            PxLog.Error("DrawText parse error   strLen:" + (mOffset + strLen) + " < data.length:" + data.length);
        mOffset += strLen;
        ParseMatrix(mMatrix, data);
        ParseRect(mTextRect, data);
        mColor = ParseColor(data);
        mBlur = ParseFloat(data);
        mSpacing = ParseFloat(data);
        mStrokeWidth = ParseFloat(data);
        mStrokeColor = ParseColor(data);

        return GetOffsetLength();
    }

    private Paint GetPaintByFontId() {
        PxCanvasFont fontData = PxCanvasMgr.Ptr().GetFontById(mFontId);
        if (fontData != null) {
            mTextOffset = fontData.GetOffset();
            return fontData.GetFontPaint();
        }
        return null;
    }

    private boolean ValidLen(int len) {
        return len > 4 + 56 + 0 + 1;
    }
}
