package com.tencent.ams.music.widget.mock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.tencent.ams.music.mock.MockDegreeDetector;
import com.tencent.ams.music.widget.flipcard.ILogProxy;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MockDetectorTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> got = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();
    private final ILogProxy log = new ILogProxy() {
        @Override
        public void i(String tag, String msg) {
        }

        @Override
        public void e(String tag, String msg, Throwable t) {
            errors.add(msg);
        }
    };

    @After
    public void tearDown() {
        FlipMockCache.updateMockJsonData(null);
    }

    private static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void flipDetectorReplaysTheFlipTraceAtItsTimes() throws Exception {
        FlipMockCache.updateMockJsonData(new JSONObject("{\"flip\":[{\"degree\":12.5,\"timeFromStartMs\":100},"
                + "{\"degree\":-40,\"timeFromStartMs\":250},{\"degree\":90,\"timeFromStartMs\":600}],"
                + "\"scroll\":[{\"degree\":1,\"timeFromStartMs\":0}]}"));
        MockDetector detector = new MockDetector(context, degree -> got.add("y " + degree), log);
        detector.start();
        advance(99);
        assertTrue(got.isEmpty());
        advance(1);
        assertEquals(List.of("y 12.5"), got);
        advance(150);
        assertEquals(List.of("y 12.5", "y -40.0"), got);
        detector.stop();
        advance(1000);
        assertEquals("stop drops the steps still to come", 2, got.size());

        detector.start();
        advance(600);
        assertEquals(List.of("y 12.5", "y -40.0", "y 12.5", "y -40.0", "y 90.0"), got);
        assertTrue(errors.isEmpty());
    }

    @Test
    public void flipDetectorWithoutDataOrWithABadStepReportsIt() throws Exception {
        MockDetector detector = new MockDetector(context, degree -> got.add("y " + degree), log);
        detector.start();
        assertEquals(List.of("mockJsonData is null"), errors);

        FlipMockCache.updateMockJsonData(new JSONObject("{\"flip\":[{\"degree\":5,\"timeFromStartMs\":10},"
                + "{\"degree\":\"steep\",\"timeFromStartMs\":20},{\"degree\":7,\"timeFromStartMs\":30}]}"));
        detector.start();
        advance(100);
        assertEquals("the steps before the bad one still play", List.of("y 5.0"), got);
        assertEquals("mockJsonData error", errors.get(1));
    }

    @Test
    public void degreeDetectorReplaysTheScrollTraceOnce() throws Exception {
        FlipMockCache.updateMockJsonData(new JSONObject("{\"flip\":[{\"degree\":3,\"timeFromStartMs\":5}],"
                + "\"scroll\":[{\"degree\":10,\"timeFromStartMs\":50},{\"degree\":30.5,\"timeFromStartMs\":120}]}"));
        MockDegreeDetector detector = new MockDegreeDetector(context, degree -> got.add("scroll " + degree));
        detector.register();
        detector.register();
        advance(50);
        assertEquals(List.of("scroll 10.0"), got);
        advance(70);
        assertEquals("registered twice, replayed once", List.of("scroll 10.0", "scroll 30.5"), got);
        detector.unregister();
        detector.register();
        advance(49);
        detector.unregister();
        advance(200);
        assertEquals(2, got.size());
    }
}
