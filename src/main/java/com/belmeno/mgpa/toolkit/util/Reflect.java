package com.belmeno.mgpa.toolkit.util;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Small fluent reflection: onClass names a class, call invokes a static method on it (or a method
 * on the object a previous call returned) and get gives the current value.
 */
public class Reflect {
    private final Object object;
    private final boolean isClass;

    private Reflect(Object object, boolean isClass) {
        this.object = object;
        this.isClass = isClass;
    }

    public static Reflect onClass(String name) throws ClassNotFoundException {
        return onClass(Class.forName(name));
    }

    public static Reflect onClass(Class<?> clazz) {
        return new Reflect(clazz, true);
    }

    /** Invokes the first method of that name whose parameters accept the arguments. */
    public Reflect call(String name, Object... args) throws Exception {
        Class<?> type = isClass ? (Class<?>) object : object.getClass();
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name) && accepts(method.getParameterTypes(), args)
                    && (!isClass || Modifier.isStatic(method.getModifiers()))) {
                Object result = method.invoke(isClass ? null : object, args);
                return new Reflect(result, false);
            }
        }
        throw new NoSuchMethodException(type.getName() + "." + name);
    }

    @SuppressWarnings("unchecked")
    public <T> T get() {
        return (T) object;
    }

    private static boolean accepts(Class<?>[] params, Object[] args) {
        if (params.length != args.length) {
            return false;
        }
        for (int i = 0; i < params.length; i++) {
            if (args[i] != null && !box(params[i]).isInstance(args[i])) {
                return false;
            }
            if (args[i] == null && params[i].isPrimitive()) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == boolean.class) return Boolean.class;
        if (type == float.class) return Float.class;
        if (type == double.class) return Double.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        return Character.class;
    }
}
