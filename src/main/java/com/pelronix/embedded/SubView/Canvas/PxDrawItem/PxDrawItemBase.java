package com.pelronix.embedded.SubView.Canvas.PxDrawItem;

import android.graphics.Canvas;

/**
 * One parsed draw command: Type() is its PxCanvas command code, UpdateData reads its payload from
 * the given offset and returns the bytes read.
 */
public interface PxDrawItemBase {
    int OnDraw(Canvas canvas);

    int Type();

    int UpdateData(byte[] data, int offset);
}
