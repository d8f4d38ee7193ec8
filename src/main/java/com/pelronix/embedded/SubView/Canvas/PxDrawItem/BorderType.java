package com.pelronix.embedded.SubView.Canvas.PxDrawItem;

/**
 * PxDrawRect's border style: one width and colour, rounded corners, or one width and colour per
 * edge.
 */
public enum BorderType {
    Simple,
    Round,
    Colorful
}
