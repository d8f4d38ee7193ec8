package com.pelronix.embedded.SubView;

/**
 * Font style; the native side sends the ordinal: Normal 0, Italic 1.
 */
public enum EPxFontStyle {
    EPxFontStyleNormal,
    EPxFontStyleItalic
}
