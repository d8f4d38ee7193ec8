package com.tencent.ams.music.widget.scratch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.util.LruCache;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.ams.music.widget.scratch.impl.GuideView;
import com.tencent.ams.music.widget.scratch.impl.ImageLoader;
import com.tencent.ams.music.widget.scratch.impl.RoundCornerDrawable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchCardTest {
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private final MockWebServer server = new MockWebServer();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server.start();
        // Animation frames run only as the test moves the clock.
        ShadowChoreographer.setPaused(true);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private final ScratchCardListener listener = new ScratchCardListener() {
        @Override
        public void onScratchUpdate(int scrapedPercent, int scrapedDp) {
            events.add("update " + scrapedPercent + " " + scrapedDp);
        }

        @Override
        public void onComplete() {
            events.add("complete");
        }

        @Override
        public void onCompleteAnimationEnd() {
            events.add("end");
        }
    };

    /** A PNG of the given size, made outside Android (the legacy graphics decode reads only its size). */
    private static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB), "png", out);
        return out.toByteArray();
    }

    private ScratchCard show(ScratchCardConfig config) {
        ScratchCard card = new ScratchCard(config);
        activity.setContentView(card, new ViewGroup.LayoutParams(300, 400));
        // The layout, and the flip's first steps.
        frames(50);
        return card;
    }

    /** Moves the clock frame by frame, so each frame of an animation runs. */
    private static void frames(long millis) {
        for (long t = 0; t < millis; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** Runs the main looper in 20 ms steps (the scratch thread polls every 20 ms) until the condition holds. */
    private void runUntil(String event) throws InterruptedException {
        for (int i = 0; i < 500 && !events.contains(event); i++) {
            frames(20);
            Thread.sleep(2);
        }
        assertTrue(events + " holds " + event, events.contains(event));
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void cardFlipsInRunsItsGuideAndScratchesOffToTheEnd() throws Exception {
        ScratchCard card = show(new ScratchCardConfig(activity).setCardListener(listener)
                .setTitle("刮开看看").setGuideAnimationTimeMills(800));
        assertTrue("the card starts edge-on: " + card.getRotationX(), card.getRotationX() > 80f);
        GuideView guide = find(card, GuideView.class);
        assertEquals(GuideView.PREPARE, guide.getState());

        frames(450);
        assertEquals(0f, card.getRotationX(), 0.01f);
        assertEquals(GuideView.RUNNING, guide.getState());
        frames(400);
        assertTrue("the guide fades in as it draws", guide.getAlpha() > 0f);

        // One stroke across the card, below the title: longer than the 65 dp threshold.
        touch(card, MotionEvent.ACTION_DOWN, 30, 250);
        for (int x = 40; x <= 270; x += 10) {
            touch(card, MotionEvent.ACTION_MOVE, x, 250);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("the first touch hides the guide", guide.getParent());

        runUntil("complete");
        runUntil("end");
        String first = events.get(0);
        assertTrue(first, first.startsWith("update "));
        int dp = Integer.parseInt(first.split(" ")[2]);
        assertTrue(first, dp >= 65);
        assertTrue(events.indexOf("complete") < events.indexOf("end"));
        assertEquals(1, Collections.frequency(events, "complete"));
        // Once the cover is gone no more progress is reported.
        int count = events.size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(events.subList(count, events.size()).toString(), count, events.size());

        FrameLayout content = (FrameLayout) ((ViewGroup) card.getChildAt(2)).getChildAt(0);
        Bitmap cover = ((BitmapDrawable) content.getForeground()).getBitmap();
        assertEquals(0, cover.getPixel(cover.getWidth() / 2, 5));
        card.destroy();
    }

    /** A card first laid out at 0x0 inside a hidden container can still be scratched once shown. */
    @Test
    public void cardShownAfterAHiddenFirstLayoutCanStillBeScratched() throws Exception {
        FrameLayout hidden = new FrameLayout(activity);
        hidden.setVisibility(View.GONE);
        ScratchCard card = new ScratchCard(new ScratchCardConfig(activity).setCardListener(listener));
        hidden.addView(card, new ViewGroup.LayoutParams(300, 400));
        activity.setContentView(hidden);
        frames(50);
        hidden.setVisibility(View.VISIBLE);
        frames(500);
        touch(card, MotionEvent.ACTION_DOWN, 30, 250);
        for (int x = 40; x <= 270; x += 10) {
            touch(card, MotionEvent.ACTION_MOVE, x, 250);
        }
        runUntil("complete");
        card.destroy();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY) // the native decodeFile needs java.io opened to Robolectric
    public void imagesLoadFromAFileAndFromTheServerThenFromTheDiskCache() throws Exception {
        File icon = new File(activity.getFilesDir(), "icon.png");
        try (FileOutputStream out = new FileOutputStream(icon)) {
            out.write(png(12, 8));
        }
        byte[] background = png(20, 10);
        server.enqueue(new MockResponse().setBody(new Buffer().write(background)));
        String url = server.url("/scratch/bg.png").toString();

        ScratchCard card = show(new ScratchCardConfig(activity).setSmallCardIconImgUrl(icon.getPath())
                .setSmallCardBackgroundImgUrl(url));
        ImageView iconView = find(card, ImageView.class);
        assertEquals(12, ((BitmapDrawable) iconView.getDrawable()).getBitmap().getWidth());

        assertEquals("/scratch/bg.png", server.takeRequest(5, TimeUnit.SECONDS).getPath());
        FrameLayout content = (FrameLayout) iconView.getParent();
        for (int i = 0; i < 200 && !(content.getBackground() instanceof RoundCornerDrawable); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("the served image, with round corners", 20, content.getBackground().getIntrinsicWidth());

        // The download is kept under cacheDir/TMEAds/scratch even though TMEAds did not exist.
        File saved = null;
        for (int i = 0; i < 200 && saved == null; i++) {
            Thread.sleep(10);
            saved = ImageLoader.getInstance().getImageFile(url);
        }
        assertNotNull(saved);
        assertEquals(new File(activity.getCacheDir(), "TMEAds/scratch"), saved.getParentFile());
        assertArrayEquals(background, Files.readAllBytes(saved.toPath()));

        // A new process has an empty memory cache: the second load is read from the disk, at once.
        java.lang.reflect.Field cache = ImageLoader.class.getDeclaredField("cache");
        cache.setAccessible(true);
        ((LruCache<?, ?>) cache.get(ImageLoader.getInstance())).evictAll();
        server.shutdown();
        Drawable again = ImageLoader.getInstance().loadImage(url, 0, 0, 0, null);
        assertEquals(20, ((BitmapDrawable) again).getBitmap().getWidth());
        assertEquals(1, server.getRequestCount());
        card.destroy();
    }

    /** A background whose body is cut mid-transfer is neither shown nor saved; the card keeps its gradient. */
    @Test
    public void backgroundCutMidTransferIsNotSavedAndTheCardFallsBack() throws Exception {
        server.enqueue(new MockResponse().setChunkedBody(new Buffer().write(png(20, 10)), 16)
                .setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        String url = server.url("/scratch/cut.png").toString();
        ScratchCard card = show(new ScratchCardConfig(activity).setSmallCardBackgroundImgUrl(url));
        assertEquals("/scratch/cut.png", server.takeRequest(5, TimeUnit.SECONDS).getPath());
        FrameLayout content = (FrameLayout) ((ViewGroup) card.getChildAt(2)).getChildAt(0);
        for (int i = 0; i < 500 && content.getBackground() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(String.valueOf(content.getBackground()), content.getBackground() instanceof GradientDrawable);
        assertNull(ImageLoader.getInstance().getImageFile(url));
        card.destroy();
    }
}
