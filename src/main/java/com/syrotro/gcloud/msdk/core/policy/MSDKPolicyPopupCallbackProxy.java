package com.syrotro.gcloud.msdk.core.policy;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * Handler behind the popup module's IMSDKPopupWindowCallback, which MSDKPolicyV2Activity reaches
 * only by name: onComplete(Action, msg) with Action CANCEL is the player's reject, every other
 * action (the policy popup reports its agree as SKIP) is the confirm.
 */
public abstract class MSDKPolicyPopupCallbackProxy implements InvocationHandler {

    public abstract void onConfirm();

    public abstract void onCancel();

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        if ("onComplete".equals(method.getName()) && args != null && args.length > 0) {
            MSDKPolicyLog.d("popup callback: " + args[0] + (args.length > 1 ? ", " + args[1] : ""));
            if ("CANCEL".equals(String.valueOf(args[0]))) {
                onCancel();
            } else {
                onConfirm();
            }
        }
        return null;
    }
}
