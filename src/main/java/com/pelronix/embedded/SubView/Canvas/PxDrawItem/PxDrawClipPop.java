package com.pelronix.embedded.SubView.Canvas.PxDrawItem;

import android.graphics.Canvas;

import com.pelronix.embedded.PxLog;

/**
 * Restores the canvas saved by the matching PxDrawClipPush. The record has no payload.
 */
public class PxDrawClipPop extends PxDrawBase implements PxDrawItemBase {

    @Override
    public int OnDraw(Canvas canvas) {
        try {
            canvas.restore();
        } catch (Exception e) {
            PxLog.Error(String.format("ClipPop err: %s", e.getMessage()));
        }
        return 0;
    }

    @Override
    public int Type() {
        return 3;
    }

    @Override
    public int UpdateData(byte[] data, int pos) {
        Reset(pos);
        return GetOffsetLength();
    }
}
