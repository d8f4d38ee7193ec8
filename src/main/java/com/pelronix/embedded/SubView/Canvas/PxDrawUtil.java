package com.pelronix.embedded.SubView.Canvas;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;

import com.pelronix.embedded.Native.PxEmbedNative;

/**
 * Readers for the draw buffer's fields; numbers are little-endian 4-byte values.
 */
public class PxDrawUtil {
    /**
     * Six floats a, b, c, d, e, f of the 2D transform x' = a*x + c*y + e, y' = b*x + d*y + f.
     */
    public static void SetMatrix(Matrix matrix, byte[] data, int offset) {
        float[] v = new float[6];
        for (int i = 0; i < 6; ++i) {
            v[i] = GetFloat(data, offset + i * 4);
        }
        matrix.setValues(new float[]{v[0], v[2], v[4], v[1], v[3], v[5], 0f, 0f, 1f});
    }

    /**
     * Four ints: left, top, right, bottom.
     */
    public static void SetRect(Rect rect, byte[] data, int offset) {
        rect.set(GetInt(data, offset), GetInt(data, offset + 4), GetInt(data, offset + 8), GetInt(data, offset + 12));
    }

    public static int GetColor(byte r, byte g, byte b, byte a) {
        return Color.argb(a & 0xff, r & 0xff, g & 0xff, b & 0xff);
    }

    public static int GetInt(byte[] data, int offset) {
        return PxEmbedNative.byte2int(data[offset], data[offset + 1], data[offset + 2], data[offset + 3]);
    }

    public static float GetFloat(byte[] data, int offset) {
        return Float.intBitsToFloat(GetInt(data, offset));
    }

    /**
     * True when any of the first n values differs from the first one.
     */
    public static boolean HasDiffElement(int[] values, int n) {
        for (int i = 1; i < n; ++i) {
            if (values[i] != values[0]) {
                return true;
            }
        }
        return false;
    }
}
