/*
 * Decodes draw-item fields from a byte array through a moving cursor. Reset puts both mOffset and
 * mStart at the item's first byte, and each Parse method works at mOffset and then advances it
 * past its field. GetOffsetLength then reports how many bytes were consumed, which a subclass's
 * UpdateData returns as its item length. Subclasses must call Reset first and parse fields in
 * buffer order, because every read position depends on all earlier advances. The nine-slice
 * settings decoded for images are also defined here.
 */
package com.pelronix.embedded.SubView.Canvas.PxDrawItem;

import android.graphics.Matrix;
import android.graphics.Rect;

import com.pelronix.embedded.SubView.Canvas.PxDrawUtil;

public class PxDrawBase {
    protected int mOffset = 0;
    protected int mStart = 0;

    protected void Reset(int data_offset) {
        this.mOffset = data_offset;
        this.mStart = this.mOffset;
    }

    protected void ParseMatrix(Matrix matrix, byte[] data) {
        // The matrix field takes 24 bytes, six 4-byte values, which the cursor skips after
        // PxDrawUtil fills the matrix.
        PxDrawUtil.SetMatrix(matrix, data, this.mOffset);
        this.mOffset += 6 * 4;
    }

    protected void ParseRect(Rect rect, byte[] data) {
        PxDrawUtil.SetRect(rect, data, this.mOffset);
        this.mOffset += 4 * 4;
    }

    protected void ParseWidth(int[] width, byte[] data) {
        for (int i = 0; i < 4; ++i)
            width[i] = ParseInt(data);

    }

    protected void ParseColor(int[] color, byte[] data) {
        for (int i = 0; i < 4; ++i)
            color[i] = ParseColor(data);

    }

    protected void ParsePoint(float[] point, byte[] data) {
        for (int i = 0; i < 2; ++i)
            point[i] = ParseFloat(data);

    }

    protected int ParseColor(byte[] data) {
        byte a = data[this.mOffset];
        byte b = data[this.mOffset + 1];
        byte g = data[this.mOffset + 2];
        byte r = data[this.mOffset + 3];
        this.mOffset += 4;
        return PxDrawUtil.GetColor(g, b, a, r);
    }

    protected int ParseLineType(byte[] data) {
        this.mOffset += 4;
        return 0;
    }

    /**
     * Eight floats, 32 bytes; the array must hold at least 8 entries, though the drawing classes
     * use only the first two.
     */
    protected void ParseRadius(float[] radius, byte[] data) {
        for (int i = 0; i < 4 * 2; ++i)
            radius[i] = ParseFloat(data);
    }

    protected float ParseFloat(byte[] data) {
        float value = PxDrawUtil.GetFloat(data, this.mOffset);
        this.mOffset += 4;
        return value;
    }

    protected int ParseInt(byte[] data) {
        int value = PxDrawUtil.GetInt(data, this.mOffset);
        this.mOffset += 4;
        return value;
    }

    protected byte ParseByte(byte[] data) {
        byte value = data[this.mOffset];
        this.mOffset += 1;
        return value;
    }

    enum BorderImageModel {
        Fill, //平铺
        Border   //边框
    }

    enum BorderImageRepeatType {
        Stretch, //拉伸
        Repeat //平铺
    }

    /**
     * Non-static inner class: an instance needs an enclosing PxDrawBase, which PxDrawImage
     * provides through its field initializer.
     */
    public class SliceImage {
        public BorderImageRepeatType repeat = BorderImageRepeatType.Repeat;
        public BorderImageModel model = BorderImageModel.Fill;
        public int sliceTopX = 0;
        public int sliceTopY = 0;
        public int sliceBottomX = 0;
        public int sliceBottomY = 0;

        SliceImage() {
        }
    }

    ;

    /**
     * Consumes 24 bytes: four 4-byte insets, 4 unread bytes, one byte each for model and repeat,
     * then 2 unread bytes. Those two bytes index their enums directly, so only 0 and 1 are
     * accepted; anything else throws ArrayIndexOutOfBoundsException.
     */
    protected void ParseImageSlice(byte[] data, SliceImage slice) {
        slice.sliceTopX = PxDrawUtil.GetInt(data, this.mOffset);
        this.mOffset += 4;
        slice.sliceTopY = PxDrawUtil.GetInt(data, this.mOffset);
        this.mOffset += 4;
        slice.sliceBottomX = PxDrawUtil.GetInt(data, this.mOffset);
        this.mOffset += 4;
        slice.sliceBottomY = PxDrawUtil.GetInt(data, this.mOffset);
        this.mOffset += 4;
        this.mOffset += 4;
        slice.model = BorderImageModel.values()[data[this.mOffset]];
        this.mOffset += 1;
        slice.repeat = BorderImageRepeatType.values()[data[this.mOffset]];
        this.mOffset += 1;
        this.mOffset += 2;
    }

    protected int GetOffsetLength() {
        return mOffset - this.mStart;
    }
}
