/*
 * Thin static wrappers over Java reflection that load a class by name, then call a public method
 * or read or write a field on it. Every checked reflection exception passes to the caller, and
 * nothing is caught here. Method helpers use getMethod, so they find public methods, inherited
 * ones included. Field helpers use getDeclaredField plus setAccessible(true), so they reach fields
 * of any access, but only fields declared on that exact class.
 */
package com.tencent.gcloud.gpm.utils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class RefInvoke
{

    public RefInvoke()
    {
    }

    /**
     * Passes null as the target, so methodName must name a static method; pareTyples must match
     * the declared parameter types exactly, e.g. int.class rather than Integer.class for an int
     * parameter.
     */
    public static Object invokeStaticMethod(String className, String methodName, Class pareTyples[], Object pareVaules[])
        throws SecurityException, IllegalArgumentException, NoSuchMethodException, InvocationTargetException, ClassNotFoundException, IllegalAccessException
    {
        Class obj_class = Class.forName(className);
        Method method = obj_class.getMethod(methodName, pareTyples);
        return method.invoke(null, pareVaules);
    }

    /**
     * Same as the String overload but skips Class.forName, for callers that already hold the
     * Class.
     */
    public static Object invokeMethod(Class clazz, String methodName, Object obj, Class pareTyples[], Object pareVaules[])
        throws SecurityException, IllegalArgumentException, NoSuchMethodException, InvocationTargetException, ClassNotFoundException, IllegalAccessException
    {
        Method method = clazz.getMethod(methodName, pareTyples);
        return method.invoke(obj, pareVaules);
    }

    public static Object invokeMethod(String className, String methodName, Object obj, Class pareTyples[], Object pareVaules[])
        throws SecurityException, IllegalArgumentException, NoSuchMethodException, InvocationTargetException, ClassNotFoundException, IllegalAccessException
    {
        Class obj_class = Class.forName(className);
        Method method = obj_class.getMethod(methodName, pareTyples);
        return method.invoke(obj, pareVaules);
    }

    /**
     * Returns the Method without calling it, so a caller can invoke it many times after one
     * lookup.
     */
    public static Method getMethod(String className, String methodName, Class pareTyples[])
        throws SecurityException, IllegalArgumentException, NoSuchMethodException, InvocationTargetException, ClassNotFoundException, IllegalAccessException
    {
        Class obj_class = Class.forName(className);
        Method method = obj_class.getMethod(methodName, pareTyples);
        return method;
    }

    public static Object getFieldObject(String className, Object obj, String filedName)
        throws SecurityException, ClassNotFoundException, NoSuchFieldException, IllegalArgumentException, IllegalAccessException
    {
        // Class.forName runs the class's static initializer the first time it loads, so reading a
        // field can have side effects.
        Class obj_class = Class.forName(className);
        // A field inherited from a superclass throws NoSuchFieldException here, since
        // getDeclaredField looks only at className itself.
        Field field = obj_class.getDeclaredField(filedName);
        field.setAccessible(true);
        return field.get(obj);
    }

    public static Object getStaticFieldObject(String className, String filedName)
        throws SecurityException, ClassNotFoundException, NoSuchFieldException, IllegalArgumentException, IllegalAccessException
    {
        Class obj_class = Class.forName(className);
        Field field = obj_class.getDeclaredField(filedName);
        field.setAccessible(true);
        return field.get(null);
    }

    /**
     * obj is the instance to write; the static variant below passes null instead.
     */
    public static void setFieldObject(String className, String filedName, Object obj, Object filedVaule)
        throws SecurityException, ClassNotFoundException, NoSuchFieldException, IllegalArgumentException, IllegalAccessException
    {
        Class obj_class = Class.forName(className);
        Field field = obj_class.getDeclaredField(filedName);
        field.setAccessible(true);
        field.set(obj, filedVaule);
    }

    public static void setStaticFieldObject(String className, String filedName, Object filedVaule)
        throws SecurityException, ClassNotFoundException, NoSuchFieldException, IllegalArgumentException, IllegalAccessException
    {
        Class obj_class = Class.forName(className);
        Field field = obj_class.getDeclaredField(filedName);
        field.setAccessible(true);
        field.set(null, filedVaule);
    }
}
