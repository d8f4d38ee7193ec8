package com.pelronix.pxextjava;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelronix.ShadowPxNative;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.Arrays;

/**
 * Listeners the script engine builds; each call goes to PxNative's listener entry (recorded by its
 * shadow), and the answer is what the script returned, read through nativeListenerResult*.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPxNative.class)
public class PxDynamicListenerMgrTest {
    private static final String SEP = "=|@1|2@|=";

    public interface Listener {
        void onEvent(boolean ok, int code, String msg, Object extra);

        int count(int[] values, long id, String[] names);

        boolean accept(double score);

        String name();
    }

    public abstract static class Callback {
        public abstract int onResult(int code);

        public String tag() {
            return "java";
        }
    }

    public static class Holder {
        static Listener sListener;

        private static void setListener(Listener listener) {
            sListener = listener;
        }
    }

    @Before
    public void setUp() {
        ShadowPxNative.invoked.clear();
    }

    @Test
    public void interfaceProxyForwardsCallsAndAnswersWithTheScriptsResult() {
        Object made = PxDynamicListenerMgr.NewDynamicListener(Listener.class.getName(), "pxOnEvent");
        assertTrue(Proxy.isProxyClass(made.getClass()));
        Listener listener = (Listener) made;

        listener.onEvent(true, 3, "done", new StringBuilder("extra"));
        ShadowPxNative.answer = 7.9;
        assertEquals(7, listener.count(new int[]{1, 2}, 5L, new String[]{"a", "b"}));
        ShadowPxNative.answer = true;
        assertTrue(listener.accept(0.5));
        ShadowPxNative.answer = "lobby";
        assertEquals("lobby", listener.name());
        PxDynamicListenerMgr.RemoveDxDynamicObj(made);

        assertEquals(Arrays.asList(
                "pxOnEvent onEvent 4 Z:true" + SEP + "I:3" + SEP + "L:done" + SEP + "O:0 [extra] [java/lang/StringBuilder]",
                "pxOnEvent count 3 IA2:1,2" + SEP + "J:5" + SEP + "LA2:a]|[b [] []",
                "pxOnEvent accept 1 D:0.5 [] []",
                "pxOnEvent name 0  [] []"), ShadowPxNative.invoked);
    }

    @Test
    public void abstractClassGetsJavassistSubclass() {
        Callback callback = (Callback) PxDynamicListenerMgr.NewDynamicListener(Callback.class.getName(), "pxCallback");
        ShadowPxNative.answer = 42;
        assertEquals(42, callback.onResult(6));
        assertEquals("java", callback.tag());
        assertEquals(Arrays.asList("pxCallback onResult 1 I:6 [] []"), ShadowPxNative.invoked);
        assertNull(PxDynamicListenerMgr.NewDynamicListener(Holder.class.getName(), "px"));
        assertNull(PxDynamicListenerMgr.NewDynamicListener("no.such.Listener", "px"));
    }

    @Test
    public void staticSetterReceivesProxy() {
        Holder.sListener = null;
        PxDynamicListenerMgr.SetStaticListener(Holder.class.getName(), Listener.class.getName(), "setListener", "pxStatic");
        ShadowPxNative.answer = "set";
        assertEquals("set", Holder.sListener.name());
        assertEquals(Arrays.asList("pxStatic name 0  [] []"), ShadowPxNative.invoked);
    }
}
