/*
 * Process-wide registry of PxFontBitmap entries. Init creates it, UnInit tears it down, and
 * Instance is null outside that window. CreateBitmapFont returns an id; when an entry with the
 * same font key exists, it reuses that entry and raises its reference count, and DestroyBitmapFont
 * releases one reference. For each glyph, callers first get the box and advance from
 * GetGlyphBitmapFontInfo. They then call RenderGlyphBitmapFontData with that width and height,
 * which draws into one scratch bitmap shared by all fonts and copies the pixels out.
 */
package com.pelronix.embedded.SubView.Canvas.PxCanvasFont;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;

import com.pelronix.embedded.PxLog;
import com.pelronix.embedded.SubView.Canvas.PxCanvasMgr;
import com.pelronix.embedded.SubView.EPxFontStyle;

import java.util.ArrayList;
import java.util.List;

public class PxFontBitmapMgr {
    private int mIntBimapSize = 200;
    /**
     * A square scratch surface reused by every render; it grows when needed and never shrinks.
     */
    private Bitmap mBitmapDraw = Bitmap.createBitmap(mIntBimapSize, mIntBimapSize, Bitmap.Config.ARGB_8888);
    private Canvas mCanvasDraw = new Canvas(mBitmapDraw);
    private List<PxFontBitmap> mListPxFontBitmap = new ArrayList<>();


    private static PxFontBitmapMgr gInstanceBitmapMgr = null;

    public static void Init() {
        if (gInstanceBitmapMgr == null) {
            gInstanceBitmapMgr = new PxFontBitmapMgr();
            gInstanceBitmapMgr.OnInit();
        }
    }

    public static void UnInit() {
        if (gInstanceBitmapMgr != null) {
            gInstanceBitmapMgr.OnUnInit();
            gInstanceBitmapMgr = null;
        }
    }

    public static PxFontBitmapMgr Instance() {
        return gInstanceBitmapMgr;
    }

    /**
     * Ids start at 1 and only increase, so ids freed by DestroyBitmapFont are never handed out
     * again; -1 is the error return.
     */
    private int mIntFontIdBase = 0;

    /**
     * nArryFontInfo must hold at least four ints: ascent, descent (negative), line gap and units
     * per em.
     */
    public int CreateBitmapFont(String strFontFamily, int nWeight, EPxFontStyle pxStyle, int[] nArryFontInfo) {
        if (PxCanvasMgr.Ptr() == null) {
            PxLog.Error("CreateBitmapFont error not init not PxCanvasMgr");
            return -1;
        }

        String strFontKey = PxFontTypeFace.MakePxFontKey(strFontFamily, nWeight, pxStyle);
        // The lookup logs an error on a miss, even when the key is just new.
        PxFontBitmap pxFontBitmap = getPxFontBitmapByKey(strFontKey);
        if (pxFontBitmap != null) {
            nArryFontInfo[0] = pxFontBitmap.GetDesAscent();
            nArryFontInfo[1] = pxFontBitmap.GetDesDescent();
            nArryFontInfo[2] = pxFontBitmap.GetDesLineGap();
            nArryFontInfo[3] = pxFontBitmap.GetDesUnitsPerEm();
            // New entries already start at one reference in their constructor, so only this reuse
            // path adds one.
            pxFontBitmap.addRef();
            return pxFontBitmap.getFontId();
        }

        Typeface typeface = PxCanvasMgr.Ptr().GetFontTypeFace(strFontFamily, nWeight, pxStyle);
        int nFontId = NewBitmapFontId();
        pxFontBitmap = new PxFontBitmap(nFontId, typeface, strFontFamily, nWeight, pxStyle);
        nArryFontInfo[0] = pxFontBitmap.GetDesAscent();
        nArryFontInfo[1] = pxFontBitmap.GetDesDescent();
        nArryFontInfo[2] = pxFontBitmap.GetDesLineGap();
        nArryFontInfo[3] = pxFontBitmap.GetDesUnitsPerEm();
        mListPxFontBitmap.add(pxFontBitmap);
        return nFontId;
    }

    public boolean DestroyBitmapFont(int nFontId) {
        // Returns true both when references remain and when the entry is removed. The removal
        // happens during iteration, but the immediate return stops the loop from advancing.
        for (PxFontBitmap pxFontBitmap : gInstanceBitmapMgr.mListPxFontBitmap) {
            if (pxFontBitmap.getFontId() == nFontId) {
                int nUsed = pxFontBitmap.decRef();
                if (nUsed > 0) {
                    return true;
                }
                gInstanceBitmapMgr.mListPxFontBitmap.remove(pxFontBitmap);
                return true;
            }
        }
        PxLog.Error("DestroyBitmapFont FontId not found " + nFontId);
        return false;
    }

    protected int NewBitmapFontId() {
        mIntFontIdBase++;
        return mIntFontIdBase;
    }

    public PxFontBitmap getPxFontBitmapById(int nFontId) {
        for (PxFontBitmap pxFontBitmap : mListPxFontBitmap) {
            if (pxFontBitmap.getFontId() == nFontId) {
                return pxFontBitmap;
            }
        }

        PxLog.Error("getPxFontBitmapById not found FontId:" + nFontId);
        return null;
    }

    public PxFontBitmap getPxFontBitmapByKey(String strFontKey) {
        for (PxFontBitmap pxFontBitmap : mListPxFontBitmap) {
            if (pxFontBitmap.getFontKey().equals(strFontKey)) {
                return pxFontBitmap;
            }
        }

        PxLog.Error("getPxFontBitmapByKey not found FontId:" + strFontKey);
        return null;
    }

    protected String UnicodeToString(int unicode) {
        // Code points above the Basic Multilingual Plane give a surrogate pair. An invalid code
        // point makes Character.toChars throw IllegalArgumentException.
        char[] charArray = Character.toChars(unicode);
        String s = new String(charArray);
        return s;
    }

    public int GetGlyphBitmapFontInfo(int nFontId, int nUnicode, PxBitmapGlyphInfo glyphInfo, int reserve, int nFontSize) {
        PxFontBitmap pxFontBitmap = getPxFontBitmapById(nFontId);
        if (pxFontBitmap == null) {
            PxLog.Error("GetGlyphBitmapData pxFontBitmap null id:" + nFontId);
            return -1;
        }

        String strText = UnicodeToString(nUnicode);
        // The returned width is dropped; callers read it from glyphInfo as right x minus left x.
        pxFontBitmap.DesBuildGlyphBitmap(strText, nFontSize, glyphInfo);
        return 0;
    }

    public int RenderGlyphBitmapFontData(int nFontId, int nUnicode, int nWidthBitmap,
                                         int nHeightBitmap, int[] pixels) {
        PxFontBitmap pxFontBitmap = getPxFontBitmapById(nFontId);
        if (pxFontBitmap == null) {
            PxLog.Error("GetGlyphBitmapData pxFontBitmap null id:" + nFontId);
            return -1;
        }

        String strText = UnicodeToString(nUnicode);
        // Enlarges the surface to a square of the larger side. For example, a 250x40 glyph on a
        // 200 surface makes it 250x250.
        if (nWidthBitmap > mIntBimapSize || nHeightBitmap > mIntBimapSize) {
            mIntBimapSize = Math.max(nWidthBitmap, nHeightBitmap);
            mBitmapDraw = Bitmap.createBitmap(mIntBimapSize, mIntBimapSize, Bitmap.Config.ARGB_8888);
            mCanvasDraw = new Canvas(mBitmapDraw);
        }
        pxFontBitmap.DrawTextToCanvas(mCanvasDraw, nWidthBitmap, nHeightBitmap, strText);
        // The stride is nWidthBitmap, so pixels must hold at least nWidthBitmap * nHeightBitmap
        // ints, row by row.
        mBitmapDraw.getPixels(pixels, 0, nWidthBitmap, 0, 0, nWidthBitmap, nHeightBitmap);
        return 0;
    }

    protected void OnInit() {

    }

    protected void OnUnInit() {
        // Only logs the count; entries still present are not freed here.
        if (mListPxFontBitmap.size() > 0) {
            PxLog.Error("mListPxFontBitmap size error:" + mListPxFontBitmap.size());
        }
    }

}
