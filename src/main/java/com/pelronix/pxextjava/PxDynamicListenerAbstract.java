package com.pelronix.pxextjava;

import java.lang.reflect.Method;

import javassist.util.proxy.MethodHandler;

/**
 * Method handler of the javassist subclasses that PxDynamicListenerMgr builds for abstract
 * classes; each abstract method call is forwarded like the interface proxy's.
 */
public class PxDynamicListenerAbstract implements MethodHandler {
    private String str_listener_name;

    public PxDynamicListenerAbstract(String szClass, String szPxListener) {
        str_listener_name = szPxListener;
    }

    @Override
    public Object invoke(Object self, Method thisMethod, Method proceed, Object[] args) throws Throwable {
        return PxDynamicListenerProxy.globalInvoke(str_listener_name, self, thisMethod, args);
    }
}
