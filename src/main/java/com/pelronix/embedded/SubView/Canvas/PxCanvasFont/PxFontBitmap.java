/*
 * Builds glyph boxes and glyph pixels for one typeface variant, keyed by family, weight and style,
 * and shared through a reference count. Metrics come from an info paint sized to 1000 px, so they
 * read as design units on a 1000-unit em. A second paint is resized on every layout or draw call.
 * The ratio of ascent plus descent to the em sets a scale that maps a requested pixel height to a
 * paint size whose ascent-to-descent span fits that height. Callers take the width returned by
 * DesBuildGlyphBitmap and pass it to DrawTextToCanvas.
 */
package com.pelronix.embedded.SubView.Canvas.PxCanvasFont;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.pelronix.embedded.PxLog;
import com.pelronix.embedded.SubView.Canvas.PxCanvasMgr;
import com.pelronix.embedded.SubView.EPxFontStyle;

import java.util.HashMap;
import java.util.Map;

public class PxFontBitmap {

    private Map<Integer, Integer> mMapUnicodeToGlyphIndex = new HashMap<>();
    private Map<Integer, String> mMapUnicodeToString = new HashMap<>();
    private int mIntFontId = 0;
    private String mStrFontKey;
    private Typeface mTypeFace = null;
    private int mIntDesAscent;
    private int mIntDesDescent;
    private int mIntDesUnitsPerEm;
    private TextPaint mTextPaintForInfo = new TextPaint();
    /**
     * The constructor sets this to 1 for the creating user; the manager drops the entry once
     * decRef reaches 0.
     */
    private int mIntUsedRef = 0;
    /**
     * Both offsets stay 0 in this class, but every glyph calculation subtracts them from the em
     * and the descent.
     */
    private int mIntDescentOffset;
    private int mIntAscentOffset;
    /**
     * Holds (ascent - descent) / em. For example, ascent 928 and descent -244 on a 1000 em give
     * 1.172.
     */
    private float mNumPixelScale = 1;
    private TextPaint mTextPaintForDraw = new TextPaint();

    public PxFontBitmap(int nFontId, Typeface typeface, String strCustomFontFamily, int nWeight,
                 EPxFontStyle pxStyle) {

        mIntFontId = nFontId;
        mIntDesDescent = 0;
        mIntDesAscent = 0;
        mIntUsedRef = 0;
        mIntDesUnitsPerEm = 1000;
        mNumPixelScale = 1;
        mIntAscentOffset = 0;
        mIntDescentOffset = 0;
        mStrFontKey = PxFontTypeFace.MakePxFontKey(strCustomFontFamily, nWeight, pxStyle);
        mIntUsedRef = 1;

        boolean bItalic = (pxStyle == EPxFontStyle.EPxFontStyleItalic);
        // Weights are clamped into 1..1000 the same way MakePxFontKey clamps them, so this entry's
        // key matches the typeface it builds. A weight below 1 becomes 100.
        if (PxCanvasMgr.SupportCustomTypeFace()) {
            if (nWeight > 1000) {
                PxLog.Warn("PxCanvasFont nWeight more 1000, to 1000");
                nWeight = 1000;
            } else if (nWeight < 1) {
                PxLog.Warn("PxCanvasFont nWeight less 1, to 100");
                nWeight = 100;
            }
            // With custom typefaces, the clamped weight and the italic flag go straight to
            // Typeface.create.
            mTypeFace = Typeface.create(typeface, nWeight, bItalic);
        } else {
            // Without custom typefaces, the weight collapses to a Typeface style. Below 450 it is
            // normal (0) or italic (2); from 450 up it is bold (1) or bold italic (3). For
            // example, weight 500 without italic gives 1.
            int nStyle = 0;
            if (nWeight < 450) {
                if (bItalic) {
                    nStyle = 2;
                }
            } else {
                if (bItalic) {
                    nStyle = 3;
                } else {
                    nStyle = 1;
                }
            }
            mTypeFace = Typeface.create(typeface, nStyle);
        }
        // Units per em is already 1000 here, so the info paint is 1000 px tall and its metrics act
        // as design units.
        mTextPaintForInfo.setTextSize(GetDesUnitsPerEm());//以像素为单位
        mTextPaintForInfo.setAntiAlias(true);
        mTextPaintForInfo.setTypeface(mTypeFace);
        mTextPaintForInfo.setColor(Color.BLACK);
        mTextPaintForInfo.setStyle(Paint.Style.FILL);

        // This size is a placeholder; DesBuildGlyphBitmap and DrawTextToCanvas set their own size
        // before measuring or drawing.
        mTextPaintForDraw.setTextSize(20);
        mTextPaintForDraw.setAntiAlias(true);
        mTextPaintForDraw.setTypeface(mTypeFace);
        mTextPaintForDraw.setColor(Color.BLACK);
        mTextPaintForDraw.setStyle(Paint.Style.FILL);

        // This must run after the info paint has its typeface, because the getters cache their
        // first reading. Descent is negative, so the subtraction adds the two magnitudes.
        int nSizeDes = GetDesAscent() - GetDesDescent();
        int nSizePixel = GetDesUnitsPerEm();
        mNumPixelScale = (float) nSizeDes / (float) nSizePixel;
    }

    public int addRef() {
        mIntUsedRef++;
        return mIntUsedRef;
    }

    public int decRef() {
        mIntUsedRef--;
        return mIntUsedRef;
    }

    public int getFontId() {
        return mIntFontId;
    }

    public String getFontKey() {
        return mStrFontKey;
    }

    public int DesGlyphKernAdvance(int nLeftGlyphIndex, int nRightGlyphIndex) {
        return 0;
    }

    public int GetDesAscent()
    {
        // Zero means the value is not computed yet, so a font whose ascent truncates to 0 is
        // re-read on every call.
        if (mIntDesAscent == 0) {
            mIntDesAscent = (int) Math.abs(mTextPaintForInfo.getFontMetrics().ascent) + mIntAscentOffset; //文字上部距离
        }
        return mIntDesAscent;
    }

    public int GetDesDescent() {
        if (mIntDesDescent == 0) {
            mIntDesDescent = -Math.abs((int) mTextPaintForInfo.getFontMetrics().descent) - mIntDescentOffset;//文字下部距离
        }
        return mIntDesDescent;
    }

    public int GetDesLineGap() {
        return 0;
    }

    public int GetDesUnitsPerEm() {//em是字体的单位
        // The constructor already sets 1000, so this measuring branch runs only if the field has
        // been zeroed.
        if (mIntDesUnitsPerEm == 0) {
            Paint.FontMetrics fm = mTextPaintForInfo.getFontMetrics();
            float fHeight1 = (fm.descent - fm.ascent);
            float fHeight2 = (fm.bottom - fm.top);
            mIntDesUnitsPerEm = (int) (fm.descent - fm.ascent);
            PxLog.Debug("GetDesUnitsPerEm height1:" + fHeight1 + " height2:" + fHeight2);
        }
        return mIntDesUnitsPerEm;
    }

    public float GetDesPixelHeightScale(float nPixelSize) {
        return nPixelSize / GetDesUnitsPerEm();
    }

    /**
     * For example, a 24 px glyph at scale 1.172 gives about 20.48, so the paint's ascent plus
     * descent fits in 24 px.
     */
    public float FixPixelFontSize(float nSize) {
        return nSize / mNumPixelScale;
    }

    //计算一个glyph的bitmap相关信息，并返回bitmap宽度
    public int DesBuildGlyphBitmap(String strText, int nGlyphSize, PxBitmapGlyphInfo glyphInfo) {
        // With zero offsets this is FixPixelFontSize(nGlyphSize) + 1; for example, 24 gives 21.
        int nFixPixelFontSize = (int) FixPixelFontSize((float) nGlyphSize * (mIntDesUnitsPerEm - mIntAscentOffset - mIntDescentOffset) / (float) mIntDesUnitsPerEm) + 1;
        // Integer math; with zero offsets the result equals nGlyphSize.
        int nHeightBitmap = (mIntDesUnitsPerEm - mIntAscentOffset - mIntDescentOffset) * nGlyphSize / mIntDesUnitsPerEm;
        mTextPaintForDraw.setTextSize(nFixPixelFontSize);//以像素为单位
        int nWidthBitmap = (int) Math.ceil(mTextPaintForDraw.measureText(strText));

        glyphInfo.mIntLeftSideBearingRate = 0;
        glyphInfo.mIntLeftTopX = glyphInfo.mIntLeftSideBearingRate * nHeightBitmap / mIntDesUnitsPerEm;
        // Worked example: with descent -244 and height 24, 244*24/1000 truncates to 5, so the top
        // is 5 - 24 = -19 and the bottom set below is 5.
        glyphInfo.mIntLeftTopY = -(mIntDesDescent + mIntDescentOffset) * nHeightBitmap / mIntDesUnitsPerEm - nHeightBitmap;
        glyphInfo.mIntRightBottomX = glyphInfo.mIntLeftTopX + nWidthBitmap;
        glyphInfo.mIntRightBottomY = -(mIntDesDescent + mIntDescentOffset) * nHeightBitmap / mIntDesUnitsPerEm;
        // The advance goes back to design units and adds one pixel of spacing. For example, width
        // 12 at size 24 gives 13*1000/24 = 541. An nGlyphSize of 0 throws ArithmeticException
        // here.
        glyphInfo.mIntAdvance = (nWidthBitmap + 1) * mIntDesUnitsPerEm / nGlyphSize;

        return nWidthBitmap;
    }

    public int DrawTextToCanvas(Canvas canvas, int nWidthBitmap, int nHeightBitmap, String strText) {
        // The size is truncated here, without the +1 used when measuring.
        int nSize = (int) FixPixelFontSize(nHeightBitmap);
        mTextPaintForDraw.setTextSize(nSize);//以像素为单位
        Paint.FontMetrics fontMetrics = mTextPaintForDraw.getFontMetrics();
        // Clears the whole shared canvas, not only the glyph area, so pixels left from a larger
        // earlier glyph do not show through.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);//透明背景
        // The baseline sits descent pixels above the bottom, so descenders end on the bitmap's
        // last row.
        canvas.drawText(strText, 0, nHeightBitmap - fontMetrics.descent, mTextPaintForDraw);
        return 0;
    }

}
