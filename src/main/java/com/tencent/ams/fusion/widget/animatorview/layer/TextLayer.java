package com.tencent.ams.fusion.widget.animatorview.layer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;

/**
 * One line of text centred on x, its top at y.
 */
public class TextLayer extends AnimatorLayer {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private volatile String mText;

    public TextLayer(String text, int color, float textSize, boolean bold) {
        mText = text;
        mPaint.setColor(color);
        mPaint.setTextSize(textSize);
        mPaint.setFakeBoldText(bold);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setText(String text) {
        mText = text;
    }

    @Override
    public void draw(Canvas canvas, long playTime) {
        String text = mText;
        if (!TextUtils.isEmpty(text)) {
            canvas.drawText(text, mX, mY - mPaint.ascent(), mPaint);
        }
    }
}
