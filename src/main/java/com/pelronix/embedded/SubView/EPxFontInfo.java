package com.pelronix.embedded.SubView;

/**
 * Font metric asked for by the native side, which sends the ordinal: Ascent 0, Descent 1, Height 2,
 * DrawSpaces 3, XHeight 4.
 */
public enum EPxFontInfo {
    EPxFontInfoAscent,
    EPxFontInfoDescent,
    EPxFontInfoHeight,
    EPxFontInfoDrawSpaces,
    EPxFontInfoXHeight
}
