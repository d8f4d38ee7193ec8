package com.pelronix.pxextjava;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;

/**
 * Listeners the script engine builds; each call goes to PxNative's listener entry, and the answer
 * comes from its nativeListenerResult* calls (the stand-in answers 0, false or null).
 */
@RunWith(RobolectricTestRunner.class)
public class PxDynamicListenerMgrTest {
    public interface Listener {
        void onEvent(boolean ok, int code, String msg, Object extra);

        int count(Integer[] values);

        boolean accept(long id);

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

    @Test
    public void interfaceProxyForwardsCallsToNativeListener() {
        Object made = PxDynamicListenerMgr.NewDynamicListener(Listener.class.getName(), "pxOnEvent");
        assertTrue(Proxy.isProxyClass(made.getClass()));
        Listener listener = (Listener) made;
        listener.onEvent(true, 3, "done", new Object());
        assertEquals(0, listener.count(new Integer[]{1, 2}));
        assertFalse(listener.accept(7L));
        assertNull(listener.name());
        PxDynamicListenerMgr.RemoveDxDynamicObj(made);
    }

    @Test
    public void abstractClassGetsJavassistSubclass() {
        Callback callback = (Callback) PxDynamicListenerMgr.NewDynamicListener(Callback.class.getName(), "pxCallback");
        assertEquals(0, callback.onResult(42));
        assertEquals("java", callback.tag());
        assertNull(PxDynamicListenerMgr.NewDynamicListener(Holder.class.getName(), "px"));
        assertNull(PxDynamicListenerMgr.NewDynamicListener("no.such.Listener", "px"));
    }

    @Test
    public void staticSetterReceivesProxy() {
        Holder.sListener = null;
        PxDynamicListenerMgr.SetStaticListener(Holder.class.getName(), Listener.class.getName(), "setListener", "pxStatic");
        assertTrue(Proxy.isProxyClass(Holder.sListener.getClass()));
        assertEquals(0, Holder.sListener.count(null));
    }
}
