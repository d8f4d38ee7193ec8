package com.pelronix.embedded.SubView.Canvas.PxDrawItem;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;

import com.pelronix.embedded.PxLog;

/**
 * Saves the canvas and clips the following items to a rect until the matching PxDrawClipPop.
 * Record layout: matrix 24, rect 16, which is 40 bytes.
 */
public class PxDrawClipPush extends PxDrawBase implements PxDrawItemBase {
    private Matrix mMatrix = new Matrix();
    private Rect mRect = new Rect();

    @Override
    public int OnDraw(Canvas canvas) {
        try {
            canvas.save();
            canvas.setMatrix(mMatrix);
            canvas.clipRect(mRect);
        } catch (Exception e) {
            PxLog.Error(String.format("ClipPush err: %s", e.getMessage()));
        }
        return 0;
    }

    @Override
    public int Type() {
        return 2;
    }

    @Override
    public int UpdateData(byte[] data, int pos) {
        Reset(pos);
        ParseMatrix(mMatrix, data);
        ParseRect(mRect, data);
        return GetOffsetLength();
    }
}
