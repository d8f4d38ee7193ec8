/*
 * Builds dynamic-proxy listeners for script code: each call on a proxy is sent to the script side
 * as a message naming the method, addressed by the proxy's customName and seqID. The call's
 * arguments go into a shared static map keyed by customName, then by method name. Scripts read
 * them back through getCallbackArgs. Object methods are answered locally, and every other call
 * returns a zero or null default, because no value comes back from the script side.
 */
package com.syrotro.gcloud.msdk.pelronix.core.proxy;

import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKPIXMessageUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class MSDKCallbackProxy implements InvocationHandler {

    /**
     * seqID tags each log line and outgoing message; customName is both the script-side target and
     * the cache key.
     */
    private String seqID;
    private String customName;

    MSDKCallbackProxy(String customName, String seqID) {
        this.customName = customName;
        this.seqID = seqID;
    }

    /**
     * Listener of the named interface whose calls go to the script side under customName; this is
     * how the scripts hand a callback object to Java code.
     */
    public static Object newProxyInstance(String interfaceName, String customName, String seqID) throws ClassNotFoundException {
        // Class.forName throws ClassNotFoundException for an unknown name, and
        // Proxy.newProxyInstance rejects a class that is not an interface.
        Class<?> listenerInterface = Class.forName(interfaceName);
        return Proxy.newProxyInstance(listenerInterface.getClassLoader(), new Class<?>[]{listenerInterface},
                new MSDKCallbackProxy(customName, seqID));
    }

    /**
     * 按customName缓存最近一次回调的方法名及其参数
     */
    static Map<String, Map<String,ArrayList<Object>>> cacheCallbackArgs = new HashMap<>();
    /**
     * Guards every read and write of cacheCallbackArgs, because proxy calls can arrive on any
     * thread.
     */
    static final Object mapLock = new Object();

    /***
     * 获取记录的cache结果
     */
    public static ArrayList<Object> getCallbackArgs(String customName,String key) {
        // A missing customName or method name yields a fresh empty list, so callers never get
        // null; a hit returns the stored list itself.
        synchronized (mapLock) {
            Map<String,ArrayList<Object>> methods = cacheCallbackArgs.get(customName);
            if (methods == null)
                return new ArrayList<>();

            ArrayList<Object> args = methods.get(key);
            if (args == null)
                return new ArrayList<>();

            return args;
        }
    }

    /**
     * 获取常见类型的初始值
     */
    private Object getDefaultValue(Class<?> returnType) {
        // Class.getName returns "int", "boolean" and so on for primitive types, so each case
        // matches one primitive return type; "void" and all reference types get null.
        String returnTypeName = returnType.getName();
        switch (returnTypeName) {
            case "boolean":
                return false;
            case "int":
                return 0;
            case "short":
                return (short) 0;
            case "long":
                return 0L;
            case "double":
                return 0D;
            case "float":
                return 0F;
            case "char":
                return (char) 0;
            case "byte":
                return (byte) 0;
            default:
                return null;
        }
    }

    /**
     * 代理实例对象的Object类方法
     */
    private Object invokeProxyObjectMethod(Object proxy, Method method, Object[] args) {
        String methodName = method.getName();
        switch (methodName) {
            case "hashCode": {
                return System.identityHashCode(proxy);
            }
            case "equals": {
                if (args != null && args.length > 0) {
                    return (proxy == args[0]);
                }
                return false;
            }
            case "toString": {
                return proxy.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(proxy));
            }
            default:
                System.out.println(String.format("The method(%s) is not supported on proxy instances", methodName));
                return null;
        }
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // 获取方法名
        String methodName = method.getName();
        Class<?> declaringClass = method.getDeclaringClass();
        if (declaringClass.equals(Object.class)) {
            // Object的方法默认实现
            return invokeProxyObjectMethod(proxy, method, args);
        }

        //JS的方法调用后，如果有参数返回（包括回调调用）,将回调的参数保存下来
        if (args != null) {
            Map<String,ArrayList<Object>> value = new HashMap<>();
            value.put(methodName, new ArrayList<Object>(Arrays.asList(args)));
            synchronized (mapLock) {
                cacheCallbackArgs.put(customName, value);
            }
        }

        // Only the method name is sent, and the script reads the arguments via
        // getCallbackArgs(customName, methodName); that is why the cache is written before the
        // message goes out.
        Map<String, Object> params = new HashMap<>();
        params.put("methodName", methodName);
        MSDKLog.d(seqID,"callback message: " + params.toString());
        MSDKPIXMessageUtils.sendMsgToJs(seqID, customName, params);

        // 获取返回值
        Class<?> returnType = method.getReturnType();
        Object defaultValue = getDefaultValue(returnType);
        // Any non-void method gets the default, for example false for boolean or 0 for int, and
        // the mismatch is logged as an error.
        if (returnType != Void.TYPE) {
            MSDKLog.e(seqID, String.format("This method(%s) cannot return a valid value, default value is %s", methodName, defaultValue == null ? "null" : defaultValue.toString()));
        }
        return defaultValue;
    }
}
