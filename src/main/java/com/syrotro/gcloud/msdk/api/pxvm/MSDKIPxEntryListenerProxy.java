/*
 * InvocationHandler for a dynamic proxy. It routes calls named OnResult to the abstract
 * OnResult(int, String) and ignores every other method name.
 */
package com.syrotro.gcloud.msdk.api.pxvm;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public abstract class MSDKIPxEntryListenerProxy implements InvocationHandler {

    private static final String METHOD_COMPLETE = "OnResult";

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        final String methodName = method.getName();
        switch (methodName) {
            case METHOD_COMPLETE: {
                // A call with fewer than two arguments is dropped. A null first argument becomes
                // -1 and a null second argument becomes "". The (int) cast unboxes an Integer.
                if (args != null && args.length >= 2) {
                    final int requestId = (args[0] == null) ? -1 : (int) args[0];
                    final String message = (args[1] == null) ? "" : (String) args[1];
                    OnResult(requestId, message);
                }
            }
            break;
        }
        // Returns null for every call, OnResult included.
        return null;
    }

    public abstract void OnResult(int requestId, String message);
}
