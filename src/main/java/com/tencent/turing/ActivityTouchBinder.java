package com.tencent.turing;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.Window;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

/**
 * Puts a relay in front of an activity's window callback that hands every touch the window
 * dispatches to a listener, keyed by the activity's class name, before passing it on.
 */
public final class ActivityTouchBinder {
    public static boolean bind(Activity activity, final TouchEventListener listener) {
        if (activity == null || listener == null) {
            return false;
        }
        final Window window = activity.getWindow();
        if (window == null) {
            return false;
        }
        final Window.Callback original = window.getCallback();
        if (original == null || Proxy.isProxyClass(original.getClass())) {
            return original != null;
        }
        final String key = activity.getClass().getName();
        InvocationHandler relay = (proxy, method, args) -> {
            if ("dispatchTouchEvent".equals(method.getName()) && args != null && args[0] instanceof MotionEvent) {
                listener.onTouchEvent(key, (MotionEvent) args[0]);
            }
            try {
                return method.invoke(original, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        };
        window.setCallback((Window.Callback) Proxy.newProxyInstance(Window.Callback.class.getClassLoader(), new Class<?>[] {Window.Callback.class}, relay));
        return true;
    }
}
