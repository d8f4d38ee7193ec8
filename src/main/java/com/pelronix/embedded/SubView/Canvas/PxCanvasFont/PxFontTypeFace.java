/*
 * Pairs a Typeface with the family names, weight and style it was made for, and derives a lookup
 * key from them. The static MakePxFontKey is also used by PxFontBitmap and PxFontBitmapMgr, so
 * entries built from the same family, weight and style get equal keys.
 */
package com.pelronix.embedded.SubView.Canvas.PxCanvasFont;

import android.graphics.Typeface;

import com.pelronix.embedded.PxLog;
import com.pelronix.embedded.SubView.Canvas.PxCanvasMgr;
import com.pelronix.embedded.SubView.EPxFontStyle;

public class PxFontTypeFace {
    private Typeface mTypeface = null;
    private String mStrFontFamily;
    private String mStrCustomFontFamily;
    private int mIntWeight;
    private EPxFontStyle mEmPxFontStyle;
    private String mStrFontKey;

    public PxFontTypeFace(Typeface typeface, String strFontFamily,
                   String strCustomFontFamily, int nWeight, EPxFontStyle emPxFontStyle) {
        mTypeface = typeface;
        mStrFontFamily = strFontFamily;
        mStrCustomFontFamily = strCustomFontFamily;
        // An empty custom family falls back to the plain family; a null one throws
        // NullPointerException.
        if (strCustomFontFamily.isEmpty()) {
            mStrCustomFontFamily = strFontFamily;
        }
        mIntWeight = nWeight;
        mEmPxFontStyle = emPxFontStyle;
        mStrFontKey = MakePxFontKey(mStrCustomFontFamily, nWeight, emPxFontStyle);
    }

    static public String MakePxFontKey(String strCustomFontFamily, int nWeight, EPxFontStyle emPxFontStyle) {
        boolean bItalic = (emPxFontStyle == EPxFontStyle.EPxFontStyleItalic);
        // Clamping happens only when custom typefaces are supported; otherwise any weight goes
        // into the key unchanged, so 1200 stays 1200.
        if (PxCanvasMgr.SupportCustomTypeFace()) {
            if (nWeight > 1000) {
                PxLog.Warn("PxCanvasFont nWeight more 1000, to 1000");
                nWeight = 1000;
            } else if (nWeight < 1) {
                PxLog.Warn("PxCanvasFont nWeight less 1, to 100");
                nWeight = 100;
            }
        }
        // For example, family "Sans" with weight 1200 and custom support gives "Sans-1000-"
        // followed by the style's toString.
        return strCustomFontFamily + "-" + nWeight + "-" + emPxFontStyle.toString();
    }

    public Typeface getTypeFace() {
        return mTypeface;
    }

    public String getFontFamily() {
        return mStrFontFamily;
    }

    public String getCustomFontFamily() {
        return mStrCustomFontFamily;
    }

    public int getWeight() {
        return mIntWeight;
    }

    public EPxFontStyle getPxFontStyle() {
        return mEmPxFontStyle;
    }

    public String getFontKey() {
        return mStrFontKey;
    }

}
