/*
 * Wraps one anti-aliased TextPaint whose size is in pixels, and answers text-width and
 * vertical-metric queries from it under a numeric id and font name. Each metric is read fresh from
 * the paint's FontMetrics and truncated to int, so the results follow whatever size and typeface
 * the paint holds at call time.
 */
package com.pelronix.embedded.SubView.Canvas.PxCanvasFont;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.pelronix.embedded.SubView.EPxFontStyle;

public class PxCanvasFont {
    private int mFontId = 0;
    private int mFontSize = 16;
    private int mFontWeight = 400;
    private boolean mItalic = false;
    private String mFontName;
    private TextPaint mFontPaint = new TextPaint();

    //只是文本的字体大小，不包括行间距
    public PxCanvasFont(int fontId, Typeface typeface, String fontName, int fontSize,
                 int nWeight, int fontColor, EPxFontStyle emPxFontStyle) {
        mFontId = fontId;
        mFontSize = fontSize;
        mFontName = fontName;
        mFontPaint.setTextSize(fontSize);//以像素为单位
        mFontPaint.setAntiAlias(true);
        mFontPaint.setTypeface(typeface);
        mFontWeight = nWeight;
        mItalic = (emPxFontStyle == EPxFontStyle.EPxFontStyleItalic);
    }

    public int GetId() {
        return mFontId;
    }

    public String GetFontName() {
        return mFontName;
    }

    public float TextWidth(String strText) {
        return mFontPaint.measureText(strText);
    }

    public int GetFontSize() {
        return mFontSize;
    }

    /**
     * Uses the paint's top-to-bottom span rather than ascent-to-descent, so the result includes
     * the font's extra room above and below the glyphs.
     */
    public int GetFontHeight() {
        Paint.FontMetrics fm = mFontPaint.getFontMetrics();
        float fDescentPlusLeading = fm.descent;
        float fAscentPlusLeading = fm.ascent;
        return (int) (fm.bottom - fm.top);
    }

    /**
     * Subtracting bottom cancels it, which leaves -top: the distance from the top of the line box
     * down to the baseline. For example, a top of -22.5 gives 22.
     */
    public int GetOffset() {
        Paint.FontMetrics fm = mFontPaint.getFontMetrics();
        return (int) (fm.bottom - fm.top - fm.bottom);
    }

    public int GetFontAscent() { //上部距离
        return Math.abs((int) mFontPaint.getFontMetrics().ascent);
    }

    /**
     * Below the baseline the result is negative, while GetFontAscent is positive, so ascent minus
     * descent gives the full glyph height.
     */
    public int GetFontDescent() {
        return -Math.abs((int) mFontPaint.getFontMetrics().descent);
    }

    public int GetFontXHeight() { //文字高度
        Paint.FontMetrics fm = mFontPaint.getFontMetrics();
        return (int) (fm.descent - fm.ascent);
    }

    public boolean GetFontDrawSpaces() { //空白是否有绘制
        return false;
    }

    public Paint GetFontPaint() {
        return mFontPaint;
    }

    /**
     * Only the id is reset; the paint and the size stay usable.
     */
    public void Clear() {
        mFontId = 0;
    }
}
