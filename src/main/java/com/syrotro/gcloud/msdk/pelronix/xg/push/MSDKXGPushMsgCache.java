/*
 * Holds XG push callbacks that arrived before any receiver interface was set, and replays them
 * later by reflection. Each XGPushMsg records an enum constant that names the callback, along with
 * its arguments. push appends to one static list. execute looks up public
 * IMSDKXGPushReceiverInterface methods whose name and argument types fit, invokes them in arrival
 * order, and then empties the list. All three static methods synchronize on the class, so a push
 * cannot interleave with a replay or a clear.
 */
package com.syrotro.gcloud.msdk.pelronix.xg.push;

import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class MSDKXGPushMsgCache {
    public enum XGReceiverMethod {
        /**
         * The constant names must equal the interface method names exactly, because execute
         * matches methods on name().
         */
        onRegisterResult(3),
        onUnregisterResult(2),
        onSetTagResult(3),
        onQueryTagsResult(4),
        onDeleteTagResult(3),
        onSetAccountResult(3),
        onDeleteAccountResult(3),
        onSetAttributeResult(3),
        onDeleteAttributeResult(3),
        onTextMessage(2),
        onNotificationClickedResult(2),
        onNotificationShowedResult(2);

        public int argsCount;
        XGReceiverMethod(int argsCount) {
            this.argsCount = argsCount;
        }
    }

    public static class XGPushMsg {
        public ArrayList<Object> args = new ArrayList<>();
        public MSDKXGPushMsgCache.XGReceiverMethod receiverMethod = null;

        public XGPushMsg(MSDKXGPushMsgCache.XGReceiverMethod receiverMethod, Object...args) {
            this.receiverMethod = receiverMethod;
            // Primitive ints arrive boxed, so onUnregisterResult(ctx, 5) is stored as [ctx,
            // Integer 5], and execute maps int.class to Integer.class to match it.
            for (Object arg : args) {
                this.args.add(arg);
            }
        }
    }

    private static ArrayList<XGPushMsg> cachedMsg = new ArrayList<>();
    public static synchronized void push(XGPushMsg msg) {
        cachedMsg.add(msg);
    }

    public static synchronized void execute(IMSDKXGPushReceiverInterface receiverInterface) {
        if (receiverInterface == null) {
            return;
        }
        try {
            for (XGPushMsg msg : cachedMsg) {
                boolean hasMethod = true;
                ArrayList<Object> args = msg.args;
                String methodName = msg.receiverMethod.name();
                Method[] methods = IMSDKXGPushReceiverInterface.class.getMethods();
                for (Method m : methods) {
                    String name = m.getName();
                    if (!methodName.equals(name)) {
                        continue;
                    }
                    Class<?>[] classes = m.getParameterTypes();
                    // When the name matches but the argument count does not, the search for this
                    // message stops and it is not delivered.
                    if (classes == null || classes.length != args.size()) {
                        break;
                    }
                    // Each argument must fit its parameter; an int parameter takes the Integer it
                    // was cached as, and a null fits any object parameter.
                    for (int i = 0; i < args.size(); ++i) {
                        Class<?> c1 = classes[i] == int.class ? Integer.class : classes[i];
                        Object arg = args.get(i);
                        if (arg != null && !c1.isInstance(arg)) {
                            hasMethod = false;
                            break;
                        }
                    }
                    // a type mismatch skips the rest of this message
                    if (!hasMethod) {
                        break;
                    }

                    // The loop goes on after invoking, so a second method with the same name whose
                    // types also fit would be called too.
                    m.invoke(receiverInterface, args.toArray());
                }
            }
            // The list is emptied only if every message got through without an exception;
            // otherwise the catch logs the error and all entries stay cached, including ones
            // already delivered.
            cachedMsg.clear();
        } catch (Exception e) {
            MSDKLog.d("", "XGPushMsg.excute failed, exception = " + e.getMessage());
        }
    }

    /**
     * Drops the queued callbacks without delivering them.
     */
    public static synchronized void clear() {
        cachedMsg.clear();
    }
}
