/*
 * Picks one engine bridge when the class is first loaded and hands it out through get(): the first
 * of CocosPlatform, UnityPlatform and UnrealPlatform whose engine class loads by name is used,
 * otherwise a plain Platform. Callers pass an ObserverMessage to sendMessage, and each bridge
 * delivers it by reflection. The base class and UnrealPlatform call a static one-String method on
 * ObserverMessage.GPM_NATIVE_HELPER_JNI_ClASS, CocosPlatform can hand that call to the engine's GL
 * thread, and UnityPlatform routes it through UnitySendMessage. getActivity likewise asks each
 * engine for its current Activity, and the base class returns null.
 */
package com.tencent.gcloud.gpm.utils;

import android.app.Activity;
import android.content.Context;

import com.tencent.gcloud.gpm.messageobserver.ObserverMessage;

import java.lang.reflect.Method;

public class Platform {

    /**
     * Set once during class initialization, so the probe runs a single time and every get()
     * returns the same instance.
     */
    private static Platform sPlatform = findPlatform();

    private Platform() {

    }

    public static Platform get() {
        return sPlatform;
    }

    /**
     * 发送系统消息事件
     */
    public void sendMessage(String funcName,final Runnable runnable) {
        // funcName is not used; the runnable runs at once on the caller's thread, and a null
        // runnable is ignored.
        if (runnable != null) {
            runnable.run();
        }
    }

    /**
     * 发送普通消息
     */
    public void sendMessage(final ObserverMessage msg) {
        // Messages rejected by ObserverMessage.isValid are dropped without logging.
        if (!ObserverMessage.isValid(msg)){
            return;
        }

        Exception e = null;
        try {
            // Looks up a public static method named msg.methodName that takes one String and calls
            // it with msg.content on the current thread; lookup or call failures are only logged
            // at debug level, never thrown.
            ObserverMessage.GPM_NATIVE_HELPER_JNI_ClASS.getMethod(msg.methodName, String.class).invoke(null, msg.content);
        } catch (Exception e2) {
            e = e2;
        }

        if (e != null) {
            GPMLogger.d(e,"Send message failed");
        }
    }

    /**
     * Probe order matters: if several engine classes are present, Cocos wins over Unity, and Unity
     * over Unreal.
     */
    private static Platform findPlatform() {
        Platform p = CocosPlatform.buildIfSupported();
        if (p != null) {
            return p;
        }

        p = UnityPlatform.buildIfSupported();
        if (p != null) {
            return p;
        }

        p = UnrealPlatform.buildIfSupported();
        if (p != null) {
            return p;
        }

        // With no engine class found, messages still reach the native helper class, but
        // getActivity returns null.
        return new Platform();
    }

    /**
     * 获取平台Activity
     */
    public Activity getActivity() {
        return null;
    }

    private static class CocosPlatform extends Platform{
        /**
         * Null when the activity class is absent, which makes buildIfSupported return null.
         */
        private static Class sActivityClass;
        /**
         * Cached after the first successful lookup in getActivity and reused from then on.
         */
        private Activity mActivity = null;
        static {
            try {
                sActivityClass = Class.forName("org.cocos2dx.lib.Cocos2dxActivity");
            } catch (ClassNotFoundException e) {
                sActivityClass = null;
            }
        }

        private CocosPlatform() {
            super();
        }

        static Platform buildIfSupported() {
            if (sActivityClass == null) {
                return null;
            }
            return new CocosPlatform();
        }

        @Override
        public Activity getActivity() {
            if (mActivity != null) {
                return mActivity;
            }

            try {
                // Calls the static getContext of the activity class; a null or non-Activity
                // context leaves the cache empty, so the next call tries again.
                Context context = (Context) sActivityClass.getMethod("getContext").invoke(null);
                if ((context instanceof Activity)) {
                    mActivity = (Activity)context;
                }
            } catch (Exception e) {
                GPMLogger.e("Get Activity failed");
            }

            return mActivity;
        }

        @Override
        public void sendMessage(final ObserverMessage msg) {
            if (!ObserverMessage.isValid(msg)){
                return;
            }
            try {
                // The method is resolved before the runnable is built, so a missing method is
                // logged by the outer catch and nothing runs.
                final Method sendMsgMethod = ObserverMessage.GPM_NATIVE_HELPER_JNI_ClASS.getMethod(msg.methodName, String.class);

                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            sendMsgMethod.invoke(null,msg.content);
                        }catch (Exception e){
                            GPMLogger.d(e,"Send message to cocos failed");
                        }
                    }
                };

                // When set, the call is passed to the engine's runOnGLThread on the activity
                // instead of running here; otherwise it runs on the current thread.
                if(msg.needRunOnPlatformUiThread) {
                    Activity activity = mActivity != null ? mActivity : getActivity();
                    sActivityClass.getMethod("runOnGLThread", Runnable.class).invoke(activity, runnable);
                }else {
                    runnable.run();
                }
            } catch (Exception e) {
                GPMLogger.d(e,"Send message to cocos failed");
            }
        }
    }

    private static class UnityPlatform extends Platform {
        private static Class sUnityPlayerClass;
        static {
            try {
               sUnityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
            } catch (ClassNotFoundException e) {
                sUnityPlayerClass = null;
            }
        }

        private UnityPlatform() {
            super();
        }

        static Platform buildIfSupported() {
            if (sUnityPlayerClass == null) {
                return null;
            }
            return new UnityPlatform();
        }

        @Override
        public Activity getActivity() {
           try {
                // Reads the static currentActivity field on every call; unlike CocosPlatform,
                // nothing is cached.
                return (Activity) sUnityPlayerClass.getField("currentActivity").get(null);
            } catch (Exception e) {
                GPMLogger.e(e,"Get Activity failed");
                return null;
            }
        }

        @Override
        public void sendMessage(final ObserverMessage msg) {
            if (!ObserverMessage.isValid(msg)){
                return;
            }
            try {
                // Unlike the base class, this ignores GPM_NATIVE_HELPER_JNI_ClASS and
                // needRunOnPlatformUiThread; msg.methodName becomes the method argument of
                // UnitySendMessage, sent to the fixed game object name below.
                Method sendMsgMethod = sUnityPlayerClass.getMethod("UnitySendMessage", String.class,String.class,String.class);
                String gameObject = "UnityGPMCallBackGameObejct";
                sendMsgMethod.invoke(null, gameObject,msg.methodName,msg.content);
            } catch (Exception e) {
                GPMLogger.d(e,"Send message to unity failed");
            }
        }
    }

    /**
     * Only getActivity is overridden, so messages take the base class path.
     */
    private static class UnrealPlatform extends Platform {
        private static Class sActivityClass;
        static {
            try {
                sActivityClass = Class.forName("com.epicgames.ue4.GameActivity");
            } catch (ClassNotFoundException e) {
                sActivityClass = null;
            }
        }

        private UnrealPlatform() {
            super();
        }

        static Platform buildIfSupported() {
            if (sActivityClass == null) {
                return null;
            }
            return new UnrealPlatform();
        }

        @Override
        public Activity getActivity() {
            try {
                // Calls the static Get method each time; failures are logged and give null.
                return (Activity) sActivityClass.getMethod("Get").invoke(null);
            } catch (Exception e) {
                GPMLogger.e(e,"Get Activity failed");
                return null;
            }
        }
    }

}
