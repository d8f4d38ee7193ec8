/*
 * Keeps per-view sets of touch callbacks and wraps a view's touch listener so those callbacks see
 * its events before the existing listener does. installTouchHook reads the current listener
 * through reflection on View's listener info and replaces it with a ChainedTouchListener that
 * keeps the old one as its delegate. Callbacks are keyed by view.hashCode(), so add and remove
 * must get the same view, and callbacks fire only once the view is wrapped. getInstance returns a
 * shared instance, and its maps are plain HashMaps without locking.
 */
package com.tencent.turing;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class TouchHookRegistry {
    /**
     * Created through the factory when getInstance first needs it.
     */
    private static final LazyValue2<TouchHookRegistry> sInstance = new ViewHelperFactory();
    private final Map<Integer, Set<TouchCallback2>> touchCallbacks = new HashMap();
    private final Map<Integer, Set<Object>> targetObjects = new HashMap();

    /**
     * Calls View's hidden getListenerInfo by reflection; any Throwable, including a missing
     * method, gives null.
     */
    private Object fetchListenerInfo(View view) {
        try {
            Method declaredMethod = View.class.getDeclaredMethod("getListenerInfo", new Class[0]);
            declaredMethod.setAccessible(true);
            return declaredMethod.invoke(view, new Object[0]);
        } catch (Throwable unused) {
            return null;
        }
    }

    public static TouchHookRegistry getInstance() {
        return sInstance.get();
    }

    public void removeTouchCallback(View view, TouchCallback2 touchCallback) {
        if (view != null && touchCallback != null) {
            Map<Integer, Set<TouchCallback2>> map = this.touchCallbacks;
            if (map != null && !map.isEmpty()) {
                // Lookup is by hashCode, so views with equal hash codes share one callback set.
                Set<TouchCallback2> set = this.touchCallbacks.get(Integer.valueOf(view.hashCode()));
                if (set != null && !set.isEmpty()) {
                    Iterator<TouchCallback2> it = set.iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        }
                        TouchCallback2 next = it.next();
                        // Compares by identity, not equals, and removes only the first match.
                        if (next == touchCallback) {
                            set.remove(next);
                            break;
                        }
                    }
                    // An emptied set is dropped so the chained listener finds nothing for that
                    // view.
                    if (set.isEmpty() && view != null) {
                        this.touchCallbacks.remove(Integer.valueOf(view.hashCode()));
                    }
                }
            }
        }
    }

    // Wraps the view's current touch listener (read via reflection) so registered callbacks see every event.
    public int installTouchHook(View view) {
        if (view == null) {
            // Returns -1 for a null view, -2 when listener info cannot be read, and 0 otherwise.
            return -1;
        }
        Object fetchListenerInfo = fetchListenerInfo(view);
        if (fetchListenerInfo == null) {
            return -2;
        }
        Object readPrivateField = readPrivateField(fetchListenerInfo.getClass(), "mOnTouchListener", fetchListenerInfo);
        // An existing ChainedTouchListener is left alone, so repeated installs do not nest
        // wrappers; a null current listener still gets wrapped, with a null delegate.
        if (readPrivateField == null || !(readPrivateField instanceof ChainedTouchListener)) {
            view.setOnTouchListener(new ChainedTouchListener((OnTouchListener) readPrivateField));
        }
        return 0;
    }

    public void addTouchCallback(View view, TouchCallback2 touchCallback) {
        // A null view throws here; the set is created on first use and then updated in place, and
        // HashSet keeps a repeated callback only once.
        Set<TouchCallback2> set = this.touchCallbacks.get(Integer.valueOf(view.hashCode()));
        if (set == null) {
            set = new HashSet<>();
            set.add(touchCallback);
        }
        set.add(touchCallback);
        this.touchCallbacks.put(Integer.valueOf(view.hashCode()), set);
    }

    /**
     * Looks only at fields declared directly on cls; any failure returns null, which
     * installTouchHook treats as no current listener.
     */
    private Object readPrivateField(Class cls, String str, Object obj) {
        try {
            Field declaredField = cls.getDeclaredField(str);
            declaredField.setAccessible(true);
            return declaredField.get(obj);
        } catch (Throwable unused) {
            return null;
        }
    }

    class ChainedTouchListener implements OnTouchListener {
        private final OnTouchListener delegate;

        public ChainedTouchListener(OnTouchListener onTouchListener) {
            this.delegate = onTouchListener;
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Callbacks run in set order and their return values are ignored.
            if (TouchHookRegistry.this.touchCallbacks != null && !TouchHookRegistry.this.touchCallbacks.isEmpty()) {
                Set<TouchCallback2> callbacks = TouchHookRegistry.this.touchCallbacks.get(Integer.valueOf(view.hashCode()));
                if (callbacks != null) {
                    Iterator<TouchCallback2> it = callbacks.iterator();
                    while (it.hasNext()) {
                        it.next().onTouch(view, motionEvent);
                    }
                }
            }
            // The result comes only from the delegate, and is false when there is none.
            OnTouchListener onTouchListener = this.delegate;
            if (onTouchListener != null) {
                return onTouchListener.onTouch(view, motionEvent);
            }
            return false;
        }
    }
}
