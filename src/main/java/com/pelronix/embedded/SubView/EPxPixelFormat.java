package com.pelronix.embedded.SubView;

/**
 * Pixel format of raw image data from the native side, which sends the ordinal. The one format is
 * 4 bytes a pixel in the order R, G, B, A (see PxCanvasImage.UpdateImage).
 */
public enum EPxPixelFormat {
    EPxPixelFormatRGBA8888
}
