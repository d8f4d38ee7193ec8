/*
 * Wraps a caller-supplied TextPaint, sets the pixel size and anti-aliasing on that same object,
 * and reports text width and metrics from it. When the paint is null, each query logs an error and
 * returns 1 instead of throwing.
 */
package com.pelronix.embedded.SubView.Canvas.PxCanvasFont;

import android.graphics.Paint;
import android.text.TextPaint;

import com.pelronix.embedded.PxLog;

public class PxFontTextPaint {
    private TextPaint mTextPaint = new TextPaint();
    private int mIntFontId = -1;
    private int mIntFontSize = 16;

    public PxFontTextPaint(TextPaint textPaint, int nFontId, int nFontSize) {
        // This replaces the paint created in the field initializer, so a null argument leaves the
        // field null.
        mTextPaint = textPaint;
        if (mTextPaint == null) {
            PxLog.Error("PxFontTextPaint textPaint null");
        } else {
            // This changes the caller's paint object, so every holder of it sees the new size.
            mTextPaint.setTextSize(nFontSize);//以像素为单位
            mTextPaint.setAntiAlias(true);
        }
        mIntFontId = nFontId;
        mIntFontSize = nFontSize;
    }

    public TextPaint getTextPaint() {
        return mTextPaint;
    }

    public int getFontId() {
        return mIntFontId;
    }

    public int getFontSize() {
        return mIntFontSize;
    }

    public float textWidth(String strText) {
        if (mTextPaint != null) {
            return mTextPaint.measureText(strText);//包括了空间左右的空隔
        }
        PxLog.Error("textWidth mTextPaint null");
        return 1;
    }

    public int getFontHeight() {
        if (mTextPaint == null) {
            PxLog.Error("getFontHeight mTextPaint null");
            return 1;
        }
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        float fDescentPlusLeading = fm.descent;
        float fAscentPlusLeading = fm.ascent;
        return (int) (fm.bottom - fm.top);
    }

    public int getOffset() {
        if (mTextPaint == null) {
            PxLog.Error("getOffset mTextPaint null");
            return 1;
        }

        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // Equals -top, the distance from the top of the line box down to the baseline.
        return (int) (fm.bottom - fm.top - fm.bottom);
    }

    public int getFontAscent() { //上部距离
        if (mTextPaint == null) {
            PxLog.Error("getFontAscent mTextPaint null");
            return 1;
        }
        return Math.abs((int) mTextPaint.getFontMetrics().ascent);
    }

    public int getFontDescent() {
        if (mTextPaint == null) {
            PxLog.Error("GetFontDescent mTextPaint null");
            return 1;
        }
        // Positive here, unlike PxCanvasFont.GetFontDescent, which negates it.
        return (int) mTextPaint.getFontMetrics().descent;
    }

    public int getFontXHeight() { //文字高度
        if (mTextPaint == null) {
            PxLog.Error("GetFontDescent mTextPaint null");
            return 1;
        }
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // Ascent is negative in FontMetrics, so this subtraction adds the two magnitudes.
        return (int) (fm.descent - fm.ascent);
    }

    public boolean beSupportDrawSpaces() { //空白是否有绘制
        return false;
    }

}
