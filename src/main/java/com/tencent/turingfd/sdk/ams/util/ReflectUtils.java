package com.tencent.turingfd.sdk.ams.util;

import java.lang.reflect.Field;

/**
 * Reflection helpers of the SDK's utilities.
 */
public final class ReflectUtils {
    /** The value of a field declared by the class, hidden ones included; null when it cannot be read. */
    public static Object getField(Class<?> clazz, String name, Object target) {
        try {
            Field field = clazz.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (Throwable th) {
            return null;
        }
    }
}
