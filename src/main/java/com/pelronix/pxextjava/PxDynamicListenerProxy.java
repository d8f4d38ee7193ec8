/*
 * Serves as the invocation handler that turns each call on a listener proxy into a call into
 * native code. The method name, the argument count and a text encoding of the arguments go to
 * PxNative.pxListenerInvoke, together with up to ten remaining arguments passed as objects with
 * their class names in slash form. When the native call returns, the method's declared return type
 * decides which PxNative result getter is read and how that value is converted. globalInvoke is
 * static and takes the listener name as a parameter, so it needs no handler instance.
 */
package com.pelronix.pxextjava;

import android.util.Log;

import com.pelronix.PxNative;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class PxDynamicListenerProxy implements InvocationHandler {
    /**
     * Sent to native code on every call; because it is public and settable, a change affects only
     * later calls.
     */
    public String str_listener_name;
    private static String Tag = "Tag pelronix PxExtJava PxNative PxDynamicListenerProxy";

    public void SetListenerName(String szPxListener) {
        str_listener_name = szPxListener;
    }

    public PxDynamicListenerProxy(String szPxListener) {
        SetListenerName(szPxListener);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        return globalInvoke(str_listener_name, proxy, method, args);
    }

    public static Object globalInvoke(String str_listener_name, Object proxy, Method method, Object[] args) throws Throwable {

        try {
            String sName = method.getName();
            String szFuncArgs = "";

            // Both arrays are fixed at ten slots, and this is also the cap on object arguments in
            // one call.
            int n_obj_max = 10;
            Object[] pObj = new Object[n_obj_max];
            Object[] pszObjClass = new Object[n_obj_max];

            int n_obj_count = 0;
            int iCountArr = 0;
            if (args != null) {   //args为null时，表示没有参数
                iCountArr = args.length;
                int nIndex = 0;
                for (Object item : args) {
                    // The separator goes before every item except the first, so the number of
                    // slots matches iCountArr.
                    if (!szFuncArgs.isEmpty()) {
                        szFuncArgs += "=|@1|2@|=";
                    }
                    // Primitive arguments arrive boxed, so each wrapper check covers both a
                    // primitive parameter and its boxed type.
                    if (item instanceof Boolean) {
                        szFuncArgs += "Z:" + ((Boolean) item);
                    } else if (item instanceof boolean[]) {
                        boolean[] array = (boolean[]) item;
                        szFuncArgs += "ZA" + (array.length) + ":";
                        for (int i = 0; i < array.length; ++i) {
                            szFuncArgs += array[i];
                            if (i + 1 != array.length)
                                szFuncArgs += ",";
                        }
                    } else if (item instanceof Byte) {
                        szFuncArgs += "B:" + (Byte) item;
                    } else if (item instanceof byte[]) {
                        byte[] array = (byte[]) item;
                        szFuncArgs += "BA" + (array.length) + ":";
                        for (int i = 0; i < array.length; ++i) {
                            byte bv = array[i];
                            szFuncArgs += bv;
                            if (i + 1 != array.length)
                                szFuncArgs += ",";
                        }
                    } else if (item instanceof Character) {
                        szFuncArgs += "C:" + (Character) item;
                    } else if (item instanceof char[]) {
                        char[] array = (char[]) item;
                        szFuncArgs += "CA" + (array.length) + ":";
                        for (int i = 0; i < array.length; ++i) {
                            char sv = array[i];
                            szFuncArgs += sv;
                            if (i + 1 != array.length)
                                szFuncArgs += ",";
                        }
                    } else if (item instanceof Short) {
                        szFuncArgs += "S:" + (short) item;
                    } else if (item instanceof short[]) {
                        short[] array = (short[]) item;
                        szFuncArgs += "SA" + (array.length) + ":";
                        for (int i = 0; i < array.length; ++i) {
                            short sv = array[i];
                            szFuncArgs += sv;
                            if (i + 1 != array.length)
                                szFuncArgs += ",";
                        }
                    } else if (item instanceof Integer) {
                        szFuncArgs += "I:" + (Integer) item;
                    } else if (item instanceof int[]) {
                        int[] array = (int[]) item;
                        szFuncArgs += "IA" + (array.length) + ":";
                        for (int i = 0; i < array.length; ++i) {
                            int sv = array[i];
                            szFuncArgs += sv;
                            if (i + 1 != array.length)
                                szFuncArgs += ",";
                        }
                    } else if (item instanceof Long) {

                        szFuncArgs += "J:" + (long) item;
                    } else if (item instanceof long[]) {
                        long[] array = (long[]) item;
                        szFuncArgs += "JA" + (array.length) + ":";
                        for (int i = 0; i < array.length; ++i) {
                            long sv = array[i];
                            szFuncArgs += sv;
                            if (i + 1 != array.length)
                                szFuncArgs += ",";
                        }
                    } else if (item instanceof Float) {
                        szFuncArgs += "F:" + (Float) item;
                    } else if (item instanceof float[]) {
                        float[] array = (float[]) item;
                        szFuncArgs += "FA" + (array.length) + ":";
                        for (int i = 0; i < array.length; ++i) {
                            float sv = array[i];
                            szFuncArgs += sv;
                            if (i + 1 != array.length)
                                szFuncArgs += ",";
                        }
                    } else if (item instanceof Double) {
                        szFuncArgs += "D:" + (Double) item;
                    } else if (item instanceof double[]) {
                        double[] array = (double[]) item;
                        szFuncArgs += "DA" + (array.length) + ":";
                        for (int i = 0; i < array.length; ++i) {
                            double sv = array[i];
                            szFuncArgs += sv;
                            if (i + 1 != array.length)
                                szFuncArgs += ",";
                        }
                    } else if (item instanceof String) {
                        szFuncArgs += "L:" + (String) item;
                    } else if (item instanceof String[]) {
                        // String elements are joined by "]|[" rather than commas, and a null
                        // element appears as the text null.
                        String[] array = (String[]) item;
                        szFuncArgs += "LA" + (array.length) + ":";
                        for (int i = 0; i < array.length; ++i) {
                            String sv = array[i];
                            szFuncArgs += sv;
                            if (i + 1 != array.length)
                                szFuncArgs += "]|[";
                        }
                    } else if (item instanceof Object) {
                        if (n_obj_count < n_obj_max) {
                            szFuncArgs += "O:" + n_obj_count;
                            pObj[n_obj_count] = item;
                            pszObjClass[n_obj_count] = item.getClass().getName().replace('.', '/');
                            ++n_obj_count;
                        } else {
                            Log.e(Tag, "PxDynamicListenerProxy Object count n_obj_count: " + n_obj_count + " >= n_obj_max:" + n_obj_max);
                        }
                    } else {
                        // Only a null argument gets here, since every non-null value matched the
                        // Object check; it is sent as "I:0" whatever the parameter type.
                        if (item == null) {
                            szFuncArgs += "I:0";
                        } else {
                            Log.e(Tag, "PxDynamicListenerProxy  nIndex: " + nIndex + " do not support type " + item);
                            szFuncArgs += "L:" + nIndex + "_error_type";
                        }
                    }

                    ++nIndex;
                }
            }
            // Both arrays always have length ten, and only the first n_obj_count entries are
            // filled.
            PxNative.pxListenerInvoke(str_listener_name, sName, iCountArr, szFuncArgs, pObj, pszObjClass, n_obj_count);
            // Boxed and primitive return types are treated alike; numeric results come back as a
            // double and are narrowed to the declared type.
            if (method.getReturnType() != void.class) {
                if (method.getReturnType() == Boolean.class || method.getReturnType() == boolean.class) {
                    return Boolean.valueOf(PxNative.nativeListenerResultBoolean());
                } else if (method.getReturnType() == Byte.class || method.getReturnType() == byte.class) {
                    return Double.valueOf(PxNative.nativeListenerResultNumber()).byteValue();
                } else if (method.getReturnType() == Character.class || method.getReturnType() == char.class) {
                    // The double is cut to a byte before widening to char, so 65.0 gives 'A', but
                    // 300.0 wraps to 44 and gives ','.
                    return (char) Double.valueOf(PxNative.nativeListenerResultNumber()).byteValue();
                } else if (method.getReturnType() == Short.class || method.getReturnType() == short.class) {
                    return Double.valueOf(PxNative.nativeListenerResultNumber()).shortValue();
                } else if (method.getReturnType() == Integer.class || method.getReturnType() == int.class) {
                    // intValue truncates toward zero, so 2.9 becomes 2; long values beyond 2^53
                    // lose precision through the double.
                    return Double.valueOf(PxNative.nativeListenerResultNumber()).intValue();
                } else if (method.getReturnType() == Long.class || method.getReturnType() == long.class) {
                    return Double.valueOf(PxNative.nativeListenerResultNumber()).longValue();
                } else if (method.getReturnType() == Float.class || method.getReturnType() == float.class) {
                    return Double.valueOf(PxNative.nativeListenerResultNumber()).floatValue();
                } else if (method.getReturnType() == Double.class || method.getReturnType() == double.class) {
                    return Double.valueOf(PxNative.nativeListenerResultNumber());
                } else if (method.getReturnType() == String.class) {
                    // Only an exact String return reads the string result; any other reference
                    // type, including interfaces and arrays, reads the object result.
                    return PxNative.nativeListenerResultString();
                } else if (method.getReturnType() == Object.class) {
                    return PxNative.nativeListenerResultObject();
                } else {
                    return PxNative.nativeListenerResultObject();
                }
            }
            // Void methods return null, which the proxy discards.
            return null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

}
