package com.pelronix.embedded.SubView.Canvas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;

import com.pelronix.embedded.Native.NativeSide;
import com.pelronix.embedded.Native.NativeSide.DrawBuffer;
import com.pelronix.embedded.Native.PxEmbedNative;
import com.pelronix.embedded.Native.ShadowPxEmbedNative;
import com.pelronix.embedded.PxEmbedMgr;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.util.Arrays;

/** Images and fonts the engine creates through CallJavaViewRes* and the font entries. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowPxEmbedNative.class)
public class PxCanvasMgrTest {
    private static final int VIEW = 4;
    private PxCanvas mCanvas;

    @Before
    public void setUp() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PxCanvasMgr.Destroy();
        assertEquals(0, PxEmbedMgr.StartUp(activity, 20, "key"));
        mCanvas = new PxCanvas(() -> { });
        NativeSide.bind(VIEW, null, mCanvas);
    }

    private Bitmap draw(byte[] packet) throws Exception {
        PxEmbedNative.CallJavaMgrViewPaintData(packet, packet.length);
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        mCanvas.OnDraw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void remoteFontIsRegisteredOnlyWhenItsDownloadSucceeds() throws Exception {
        final byte[] font;
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("fonts/DejaVuSans.ttf")) {
            font = in.readAllBytes();
        }
        try (MockWebServer server = new MockWebServer()) {
            server.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    return "/fonts/Served.ttf".equals(request.getPath())
                            ? new MockResponse().setBody(new Buffer().write(font)) : new MockResponse().setResponseCode(404);
                }
            });
            ShadowPxEmbedNative.calls.clear();

            PxEmbedNative.CallJavaViewResRegisterFont(VIEW, 1, "Served Sans", server.url("/fonts/Served.ttf").toString(), "Served", 0);
            awaitFontRegisters(1);
            PxEmbedNative.CallJavaViewResRegisterFont(VIEW, 2, "Missing Sans", server.url("/fonts/Missing.ttf").toString(), "Missing", 0);
            awaitFontRegisters(2);

            assertEquals(Arrays.asList("FontRegister 1 " + VIEW + " true", "FontRegister 2 " + VIEW + " false"),
                    ShadowPxEmbedNative.calls("FontRegister "));
            assertEquals(100, PxEmbedNative.CallJavaFunCheckNativeFontSupport("Served Sans", 400, 0));
            assertNotEquals("a 404 font is not registered", 100, PxEmbedNative.CallJavaFunCheckNativeFontSupport("Missing Sans", 400, 0));
        }
    }

    /** The download runs in the background and registers on the main thread. */
    private static void awaitFontRegisters(int count) throws InterruptedException {
        for (int i = 0; i < 1000 && ShadowPxEmbedNative.calls("FontRegister ").size() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void imageFromFileGetsItsPixelsAndIsDrawn() throws Exception {
        int image = PxEmbedNative.CallJavaViewResCreateImage(VIEW, "file:///data/pic.png");
        assertTrue(image > 0);
        // 2x1 pixels as the engine decodes the file: R, G, B, A a pixel
        byte[] rgba = {(byte) 0xFF, 0, 0, (byte) 0xFF, 0, 0, (byte) 0xFF, (byte) 0xFF};
        assertTrue(PxEmbedNative.CallJavaViewResUpdateImageByRawData(VIEW, image, 2, 1, 8, 0, rgba));
        assertEquals(2, PxEmbedNative.CallJavaViewResGetImageSize(VIEW, image, 0));
        assertEquals(1, PxEmbedNative.CallJavaViewResGetImageSize(VIEW, image, 1));

        Bitmap bitmap = draw(new DrawBuffer().image(image, 0, 0, 100, 50, 2, 1).packet(VIEW));
        assertEquals(Color.RED, bitmap.getPixel(10, 25));
        assertEquals(Color.BLUE, bitmap.getPixel(90, 25));
        assertEquals(Color.WHITE, bitmap.getPixel(50, 75));

        assertTrue(PxEmbedNative.CallJavaViewResDeleteImage(VIEW, image));
        assertFalse(PxEmbedNative.CallJavaViewResDeleteImage(VIEW, image));
    }

    @Test
    public void borderImageWithFullSizeSlicesLeavesLaterDrawsUnclipped() throws Exception {
        // corner slices covering the whole source, with repeat, must not leave clip or matrix behind
        int image = PxEmbedNative.CallJavaViewResCreateImage(VIEW, "file:///data/frame.png");
        byte[] rgba = new byte[16];
        Arrays.fill(rgba, (byte) 0xFF);
        assertTrue(PxEmbedNative.CallJavaViewResUpdateImageByRawData(VIEW, image, 2, 2, 8, 0, rgba));

        Bitmap bitmap = draw(new DrawBuffer().image(image, 0, 0, 40, 40, 2, 2, 1, 1)
                .fillRect(50, 50, 100, 100, Color.BLUE).packet(VIEW));
        assertEquals(Color.BLUE, bitmap.getPixel(75, 75));
    }

    @Test
    public void fontFromAssetsMeasuresAndDrawsText() throws Exception {
        int defaultFont = PxEmbedNative.CallJavaViewResCreateFont(VIEW, "default", 20, 400, 0, 0);
        assertEquals(80, PxEmbedNative.CallJavaFunCheckNativeFontSupport("DejaVu Sans", 400, 0));

        assertTrue(PxEmbedNative.CallJavaMgrStartLoadFile(1, "asset://fonts/DejaVuSans.ttf", 0));
        assertFalse(PxEmbedNative.CallJavaMgrStartLoadFile(2, "http://127.0.0.1/fonts/DejaVuSans.ttf", 0));
        assertFalse(PxEmbedNative.CallJavaMgrStartLoadFile(3, "asset://fonts/None.ttf", 0));
        assertTrue(PxEmbedNative.CallJavaAddNativeFontByPath("DejaVu Sans", "asset://fonts/DejaVuSans.ttf"));
        assertEquals(100, PxEmbedNative.CallJavaFunCheckNativeFontSupport("DejaVu Sans", 400, 0));
        int font = PxEmbedNative.CallJavaViewResCreateFont(VIEW, "DejaVu Sans", 20, 400, 0, 0);
        assertNotEquals(defaultFont, font);

        float width = PxEmbedNative.CallJavaViewResTextWidth(VIEW, font, "Hello");
        assertTrue(width > 20);
        assertNotEquals(PxEmbedNative.CallJavaViewResTextWidth(VIEW, defaultFont, "Hello"), width, 0.01f);
        assertEquals(width * 2, PxEmbedNative.CallJavaViewResTextWidth(VIEW, font, "HelloHello"), 0.5f);
        assertTrue(PxEmbedNative.CallJavaViewResGetFontInfo(VIEW, font, 2) >= 20);

        Bitmap bitmap = draw(new DrawBuffer().text(font, "HHHH", 0, 0, Color.BLACK).packet(VIEW));
        int dark = 0;
        for (int x = 0; x < 60; x++) {
            for (int y = 0; y < 30; y++) {
                if (bitmap.getPixel(x, y) == Color.BLACK) dark++;
            }
        }
        assertTrue(dark > 20);
    }

    @Test
    public void bitmapFontGlyphsAreMeasuredAndRendered() {
        int[] info = new int[4];
        int font = PxEmbedNative.CallJavaCreateBitmapFont("default", 400, 0, info);
        assertTrue(font > 0);
        assertTrue(info[0] > 0 && info[1] < 0);
        assertEquals(font, PxEmbedNative.CallJavaCreateBitmapFont("default", 400, 0, new int[4]));

        int[] glyph = new int[6];
        assertEquals(0, PxEmbedNative.CallJavaBitmapFontBuildText(font, 'W', 0, 32, glyph));
        int width = glyph[4] - glyph[2];
        assertTrue(width > 10);
        assertTrue(glyph[3] < glyph[5]);
        int[] pixels = new int[width * 32];
        assertEquals(0, PxEmbedNative.CallJavaBitmapFontRenderText(font, 'W', width, 32, pixels));
        int inked = 0;
        for (int pixel : pixels) {
            if (Color.alpha(pixel) > 128) inked++;
        }
        assertTrue(inked > 20);
        assertEquals(-1, PxEmbedNative.CallJavaBitmapFontBuildText(font + 100, 'W', 0, 32, glyph));

        assertTrue(PxEmbedNative.CallJavaDestroyBitmapFont(font));
        assertTrue(PxEmbedNative.CallJavaDestroyBitmapFont(font));
        assertFalse(PxEmbedNative.CallJavaDestroyBitmapFont(font));
    }
}
