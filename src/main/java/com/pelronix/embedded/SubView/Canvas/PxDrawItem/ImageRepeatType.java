package com.pelronix.embedded.SubView.Canvas.PxDrawItem;

/**
 * The image record's repeat byte is the ordinal.
 */
public enum ImageRepeatType {
    NoRepeat,
    RepeatX,
    RepeatY,
    RepeatXAndY
}
