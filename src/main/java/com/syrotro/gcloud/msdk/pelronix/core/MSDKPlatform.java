/*
 * Sets up the SDK once per process and passes the host Activity's lifecycle events on to
 * registered observers. initialize loads the native library, applies log settings read through
 * MSDKPIXINI and then calls registerMSDKLifeCycle. That call caches the Activity, creates the
 * shared lifecycle manager, registers the configured channel observers plus a network callback,
 * and runs onCreate with the Activity's intent. The host forwards onActivityResult, onNewIntent
 * and permission results, which do nothing until a manager exists or after releaseActivity clears
 * it. An init-complete result is cached so an observer set late is still notified.
 */
package com.syrotro.gcloud.msdk.pelronix.core;

import android.app.Activity;
import android.content.Intent;

import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.api.account.MSDKAccount;
import com.syrotro.gcloud.msdk.api.config.MSDKConfig;
import com.syrotro.gcloud.msdk.api.friend.MSDKFriend;
import com.syrotro.gcloud.msdk.api.game.MSDKGame;
import com.syrotro.gcloud.msdk.api.group.MSDKGroup;
import com.syrotro.gcloud.msdk.api.login.MSDKLogin;
import com.syrotro.gcloud.msdk.api.notice.MSDKNotice;
import com.syrotro.gcloud.msdk.api.push.MSDKPush;
import com.syrotro.gcloud.msdk.api.tools.MSDKTools;
import com.syrotro.gcloud.msdk.api.webview.MSDKWebView;
import com.syrotro.gcloud.msdk.core.interfaces.ILifeCycle;
import com.syrotro.gcloud.msdk.pelronix.core.lifecycle.MSDKPIXLifeCycleDispatcher;
import com.syrotro.gcloud.msdk.pelronix.core.lifecycle.MSDKPIXLifeCycleManager;
import com.syrotro.gcloud.msdk.pelronix.core.log.MSDKPIXLogger;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKPIXINI;
import com.syrotro.gcloud.msdk.pelronix.core.tools.NetworkLifeCycleCallback;
import com.syrotro.gcloud.msdk.tools.MSDKModules;

public class MSDKPlatform {

    private static volatile  Activity            mActivityCur;

    private static volatile  Activity            mActivityCached;
    private static   volatile boolean          isInited = false;
    private static          Object          initLock = new Object();

    private static final String     MSDK_LIFECYCLE_OBSERVERS = "MSDK_LIFECYCLE_OBSERVERS";


    /**
     * Uses double-checked locking on initLock and always returns true, even when this call did no
     * work.
     */
    public static boolean initialize(Activity activity) {
        if (false == isInited) {
            synchronized (initLock) {
                // Checked again under the lock so two threads racing past the first check cannot
                // both run setup.
                if (false == isInited) {
                    NDKHelper.loadSO();
                    MSDKLog.setIsDebug(MSDKPIXINI.isDebug());
                    MSDKLog.setIsCloseLog(MSDKPIXINI.isClose());
                    MSDKLog.setIsUseXLog(MSDKPIXINI.isUseXLog());
                    int gameID = MSDKPIXINI.getGameID();
                    MSDKLog.setGameID(gameID);
                    MSDKPIXLogger.setGameID(gameID);
                    MSDKLog.d("", "get activity : " + activity);
                    // With a null activity this registers nothing, yet isInited still becomes
                    // true, so later initialize calls will not register; registerMSDKLifeCycle
                    // must then be called directly.
                    registerMSDKLifeCycle(activity);
                    isInited = true;
                }
            }
        }
        return true;
    }


    /**
     * 缓存Activity并注册生命周期监听，同一Activity只注册一次
     */
    public static void registerMSDKLifeCycle(Activity activity) {
        // Passing the cached Activity again is a no-op; a different Activity repeats observer
        // registration and onCreate, while the manager is reused.
        if (null != activity && activity != mActivityCached) {
            mActivityCached = activity;
            if (null == mMSDKPIXLifeCycleManager) {
                mMSDKPIXLifeCycleManager = new MSDKPIXLifeCycleManager();
            }
            // The config value is comma-separated, so "A,B" yields the channels "A" and "B".
            preLifeCycleMonitor(activity, MSDKPIXINI.getValue(MSDK_LIFECYCLE_OBSERVERS, "").split(","));
            mMSDKPIXLifeCycleManager.initialize(activity);
            Intent intent = mActivityCached.getIntent();
            mMSDKPIXLifeCycleManager.execOnCreate(intent);
        }
    }

    /**
     * 预生命周期监听注册
     */
    private static synchronized void preLifeCycleMonitor(final Activity activity, String[] channels) {
        // An empty config value splits into one empty name, not a zero-length array, so this else
        // branch runs only for a null or empty array.
        if (null != channels && channels.length > 0) {
            for (String channel : channels) {
                try {
                    // For a channel "Foo" this builds
                    // "com.syrotro.gcloud.msdk.FooLifeCycleObserver".
                    String clsName = String.format("com.syrotro.gcloud.msdk.%sLifeCycleObserver", channel);
                    ILifeCycle lifeCycle = MSDKModules.getInstance().getChannelInstance(ILifeCycle.class, clsName);
                    if (null != lifeCycle) {
                        MSDKPIXLifeCycleDispatcher.getInstance().registerLifeCycle(lifeCycle);
                    } else {
                        MSDKLog.e("", "'" + clsName + "' hook lifecycle error, make sure there is such class !!!");
                    }
                } catch (Exception e) {
                    MSDKLog.d("", "addActivityLifeMonitor for channel : " + channel + " failed : " + e.getMessage());
                }
            }
        } else {
            MSDKLog.d("", "addActivityLifeMonitor with empty channels");
        }

        // ----- 网络监听 -----
        NetworkLifeCycleCallback mNetworkLifeCycleCallBack = new NetworkLifeCycleCallback();
        // A new network callback is registered on every call, whatever happened to the channels.
        MSDKPIXLifeCycleDispatcher.getInstance().registerLifeCycle(mNetworkLifeCycleCallBack);
    }


    /**
     * activity不用时释放
     */
    public static void releaseActivity() {
        // The Activity is read before mActivityCached is cleared below, because the callback is
        // unregistered through that Activity's Application.
        if (null != MSDKPIXLifeCycleManager.mMSDKPIXActivityLifeCycleCallback) {
            Activity activity = getActivity();
            if (null != activity) {
                activity.getApplication().unregisterActivityLifecycleCallbacks(MSDKPIXLifeCycleManager.mMSDKPIXActivityLifeCycleCallback);
            }
            MSDKPIXLifeCycleManager.mMSDKPIXActivityLifeCycleCallback = null;
        }
        if (null != mActivityCached) {
            mActivityCached = null;
        }
        if (null != mActivityCur) {
            mActivityCur = null;
        }
        if (null != mMSDKPIXLifeCycleManager) {
            mMSDKPIXLifeCycleManager = null;
        }
    }

    /**
     * Falls back to the cached Activity until setActivityCur supplies a newer one.
     */
    public static Activity getActivityCur() {
        if ( mActivityCur == null ){
            return mActivityCached;
        }
        return mActivityCur;
    }

    public static void setActivityCur(Activity activityCur) {
        mActivityCur = activityCur;
    }

    public static Activity getActivity() {
        return mActivityCached;
    }

    /**
     * Observer waiting for init completion; it is replaced by later setMSDKInitObserver calls made
     * before completion.
     */
    private static MSDKInitObserver         sdkInitObserver         = null;
    private static boolean                  sdkInitialized          = false;
    /**
     * Default result handed to observers when completion reports a null result.
     */
    private static MSDKRet                  initCacheRet    = new MSDKRet(101, -1);

    /**
     * Null before registerMSDKLifeCycle and after releaseActivity, which the forwarding methods
     * check.
     */
    public static MSDKPIXLifeCycleManager   mMSDKPIXLifeCycleManager = null;

    public static long                      param                   = 0;

    public static class Account extends MSDKAccount {

    }

    public static class Login extends MSDKLogin {

    }

    public static class Game extends MSDKGame {

    }

    public static class Push extends MSDKPush {

    }

    public static class Notice extends MSDKNotice {

    }

    public static class Tools extends MSDKTools {

    }

    public static class Config extends MSDKConfig {

    }

    public static class Friend extends MSDKFriend {

    }

    public static class Group extends MSDKGroup {

    }

    public static class WebView extends MSDKWebView {

    }

    /**
     * 接收 onActivityResult 相关回调
     */
    public static void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        // Read into a local so that releaseActivity nulling the field between the check and the
        // call cannot cause a NullPointerException.
        MSDKPIXLifeCycleManager manager = mMSDKPIXLifeCycleManager;
        if (null == manager) return;
        manager.execOnActivityResult(requestCode,resultCode,data);
    }

    /**
     * 接收 onNewIntent 回调
     */
    public static void onNewIntent(Intent intent) {
        MSDKPIXLifeCycleManager manager = mMSDKPIXLifeCycleManager;
        if (null == manager) return;
        manager.execOnNewIntent(intent);
    }


    /**
     * Activity权限申请完成后回调函数
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        MSDKPIXLifeCycleManager manager = mMSDKPIXLifeCycleManager;
        if (null == manager) return;
        manager.execOnRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 初始化完成后缓存结果并通知已设置的观察者
     */
    private static synchronized void onMSDKInitComplete(MSDKRet ret) {
        // Synchronized with setMSDKInitObserver, so an observer is notified either here or there,
        // never missed in between.
        sdkInitialized = true;
        if (null != ret) {
            initCacheRet = ret;
        }
        if (null != sdkInitObserver) {
            sdkInitObserver.onInitCompleteNotify(initCacheRet);
        }
    }

    /**
     * After completion the observer is notified at once and not stored; before it, only the latest
     * observer is kept.
     */
    public static synchronized void setMSDKInitObserver(MSDKInitObserver observer) {
        if (sdkInitialized) {
            if (null != observer) {
                observer.onInitCompleteNotify(initCacheRet);
            }
        } else {
            sdkInitObserver = observer;
        }
    }

}
