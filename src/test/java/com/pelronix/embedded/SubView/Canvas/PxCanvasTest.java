package com.pelronix.embedded.SubView.Canvas;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.pelronix.embedded.Native.NativeSide;
import com.pelronix.embedded.Native.NativeSide.DrawBuffer;
import com.pelronix.embedded.Native.PxEmbedNative;
import com.pelronix.embedded.PxEmbedMgr;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PxCanvasTest {
    private static final int VIEW = 3;
    private final int[] mUpdates = new int[1];
    private PxCanvas mCanvas;

    @Before
    public void setUp() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PxCanvasMgr.Destroy();
        assertEquals(0, PxEmbedMgr.StartUp(activity, 20, "key"));
        mCanvas = new PxCanvas(() -> mUpdates[0]++);
        NativeSide.bind(VIEW, null, mCanvas);
    }

    private Bitmap draw() {
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        mCanvas.OnDraw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void paintDataIsParsedAndDrawnOntoBitmap() throws Exception {
        byte[] data = new DrawBuffer()
                .fillRect(0, 0, 100, 100, Color.RED)
                .clipPush(50, 0, 100, 100)
                .fillRect(0, 0, 100, 60, Color.BLUE)
                .clipPop()
                .line(0, 80, 100, 80, 4, Color.GREEN)
                .border(10, 10, 40, 40, 4, Color.BLACK)
                .packet(VIEW);
        PxEmbedNative.CallJavaMgrViewPaintData(data, data.length);
        assertEquals(1, mUpdates[0]);

        Bitmap bitmap = draw();
        assertEquals(Color.RED, bitmap.getPixel(25, 50));
        assertEquals(Color.BLUE, bitmap.getPixel(75, 50));
        assertEquals(Color.RED, bitmap.getPixel(75, 70));
        assertEquals(Color.GREEN, bitmap.getPixel(25, 80));
        assertEquals(Color.BLACK, bitmap.getPixel(11, 25));
        assertEquals(Color.RED, bitmap.getPixel(25, 25));
    }

    @Test
    public void unknownViewsAndCommandsAreSkipped() throws Exception {
        byte[] lost = new DrawBuffer().fillRect(0, 0, 100, 100, Color.BLUE).packet(99);
        byte[] mine = new DrawBuffer().fillRect(0, 0, 50, 100, Color.RED).packet(VIEW);
        // a slot command (not drawn here) between two items
        byte[] slot = {9, 4, 0, 0, 0, 1, 2, 3, 4};
        byte[] withSlot = new byte[mine.length + slot.length];
        System.arraycopy(mine, 0, withSlot, 0, 12);
        System.arraycopy(slot, 0, withSlot, 12, slot.length);
        System.arraycopy(mine, 12, withSlot, 12 + slot.length, mine.length - 12);
        withSlot[8] += slot.length;
        byte[] data = new byte[lost.length + withSlot.length + 12];
        System.arraycopy(lost, 0, data, 0, lost.length);
        System.arraycopy(withSlot, 0, data, lost.length, withSlot.length);
        PxEmbedNative.CallJavaMgrViewPaintData(data, data.length);
        assertEquals(1, mUpdates[0]);

        Bitmap bitmap = draw();
        assertEquals(Color.RED, bitmap.getPixel(25, 50));
        assertEquals(Color.WHITE, bitmap.getPixel(75, 50));
    }
}
