package com.pelronix.embedded.SubView.Canvas.PxCanvasFont;

/**
 * Glyph metrics filled by PxFontBitmap.DesBuildGlyphBitmap for the native bitmap-font renderer.
 */
public class PxBitmapGlyphInfo {
    public int mIntAdvance;
    public int mIntLeftSideBearingRate;
    public int mIntLeftTopX;
    public int mIntLeftTopY;
    public int mIntRightBottomX;
    public int mIntRightBottomY;
}
