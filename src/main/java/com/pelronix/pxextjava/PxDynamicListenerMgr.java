/*
 * Builds listener objects at runtime from class names given as strings and sends every call on
 * them to a handler that carries the listener name szPxListener. For an interface,
 * java.lang.reflect.Proxy wraps a PxDynamicListenerProxy; for an abstract class, Javassist
 * generates a subclass whose abstract methods go to a PxDynamicListenerAbstract. Objects made by
 * NewDynamicListener stay in a shared static list, guarded by a lock, until RemoveDxDynamicObj
 * drops them. The two Set methods instead build an interface proxy and hand it to a setter found
 * by name through reflection, without adding it to the list.
 */
package com.pelronix.pxextjava;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import javassist.util.proxy.MethodFilter;
import javassist.util.proxy.ProxyFactory;
import javassist.util.proxy.ProxyObject;

public class PxDynamicListenerMgr {


    /**
     * Holds a strong reference to each object returned by NewDynamicListener, so it stays
     * reachable until removed; entries are compared by identity only.
     */
    private static List<Object> sPxDynamicObject = new ArrayList<>();
    private static String Tag = "Tag pelronix PxExtJava PxNative PxDynamicListenerMgr";
    /**
     * Guards every read and write of sPxDynamicObject, which several threads may touch at once.
     */
    private static ReentrantLock sListLock = new ReentrantLock();

    /**
     * Removes only the first entry that is the same object (==), so an object added twice needs
     * two calls; if no entry matches, an error is logged after the lock is released.
     */
    public static void RemoveDxDynamicObj(Object dyobj) {
        sListLock.lock();
        for (int i = 0; i < sPxDynamicObject.size(); ++i) {
            if (sPxDynamicObject.get(i) == dyobj) {
                sPxDynamicObject.remove(i);
                // The early return would skip the unlock at the end of the method, so the lock is
                // released here first.
                sListLock.unlock();
                return;
            }
        }
        sListLock.unlock();

        Log.e(Tag, "RemoveDxDynamicObj error! ");
    }

    /**
     * Returns null when the class is not found, when it is a concrete class, or when creation
     * throws; only a non-null result is stored, and the caller must later pass it to
     * RemoveDxDynamicObj to release it.
     */
    public static Object NewDynamicListener(String szInterface, String szPxListener) {
        Object result = null;
        try {
            Class<?> cls = Class.forName(szInterface);
            if (cls.isInterface()) {
                result = Proxy.newProxyInstance(cls.getClassLoader(),
                        new Class[]{cls}, new PxDynamicListenerProxy(szPxListener));
            } else {
                // A concrete class that is neither an interface nor abstract leaves result null,
                // and nothing is logged.
                if (Modifier.isAbstract(cls.getModifiers())) {
                    ProxyFactory factory = new ProxyFactory();
                    factory.setSuperclass(cls);
                    // Only abstract methods are sent to the handler; inherited concrete methods
                    // keep their own bodies.
                    MethodFilter mMethodFilter = new MethodFilter() {
                        public boolean isHandled(Method m) {
                            return Modifier.isAbstract(m.getModifiers());
                        }
                    };
                    factory.setFilter(mMethodFilter);
                    Class<?> newLoadedClass = factory.createClass();
                    // The generated subclass is built through the no-argument constructor, so a
                    // class without an accessible one throws here and null is returned.
                    Object object = newLoadedClass.newInstance();
                    ((ProxyObject) object).setHandler(new PxDynamicListenerAbstract(szInterface, szPxListener));
                    result = object;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(Tag, "SetStaticListener Exception " + e.getMessage());
        }
        if (result != null) {
            sListLock.lock();
            sPxDynamicObject.add(result);
            sListLock.unlock();
        }
        return result;
    }


    /**
     * Finds a method named szObjectSetFunc whose single parameter is exactly the interface type
     * and calls it with a new proxy; Method.invoke ignores the receiver objCls when that method is
     * static.
     */
    public static void SetStaticListener(String szObjectClass, String szInterface, String szObjectSetFunc, String szPxListener) {
        try {
            Class<?> cls = Class.forName(szInterface);
            PxDynamicListenerProxy pxDynamicListenerProxy = new PxDynamicListenerProxy(szPxListener);
            Object objOnClickListener = Proxy.newProxyInstance(cls.getClassLoader(),
                    new Class[]{cls}, pxDynamicListenerProxy);
            try {
                Class<?> objCls = Class.forName(szObjectClass);
                // getDeclaredMethod finds only methods declared on objCls itself, not inherited
                // ones, and setAccessible allows a private setter to be called.
                Method method = objCls.getDeclaredMethod(szObjectSetFunc, new Class[]{cls});
                method.setAccessible(true);
                try {
                    method.invoke(objCls, new Object[]{objOnClickListener});
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    Log.e(Tag, "SetStaticListener IllegalAccessException " + e.getMessage());
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                    Log.e(Tag, "SetStaticListener InvocationTargetException " + e.getMessage());
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                Log.e(Tag, "SetStaticListener NoSuchMethodException " + e.getMessage());
            }

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            Log.e(Tag, "SetStaticListener ClassNotFoundException " + e.getMessage());
        }
    }


    /**
     * Works like SetStaticListener but calls the setter on the given object, which must be an
     * instance of szObjectClass.
     */
    public static void SetStaticObjListener(Object object, String szObjectClass, String szInterface, String szObjectSetFunc, String szPxListener) {
        try {
            Class<?> cls = Class.forName(szInterface);
            PxDynamicListenerProxy pxDynamicListenerProxy = new PxDynamicListenerProxy(szPxListener);
            Object objOnClickListener = Proxy.newProxyInstance(cls.getClassLoader(),
                    new Class[]{cls}, pxDynamicListenerProxy);
            try {

                Class<?> objCls = Class.forName(szObjectClass);
                Method method = objCls.getDeclaredMethod(szObjectSetFunc, new Class[]{cls});
                method.setAccessible(true);
                try {
                    method.invoke(object, new Object[]{objOnClickListener});
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    Log.e(Tag, "SetStaticObjListener IllegalAccessException " + e.getMessage());
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                    Log.e(Tag, "SetStaticObjListener InvocationTargetException " + e.getMessage());
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                Log.e(Tag, "SetStaticObjListener NoSuchMethodException " + e.getMessage());
            }

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            Log.e(Tag, "SetStaticObjListener ClassNotFoundException " + e.getMessage());
        }
    }

}
