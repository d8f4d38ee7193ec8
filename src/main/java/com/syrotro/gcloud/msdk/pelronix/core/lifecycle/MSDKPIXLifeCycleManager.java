/*
 * Hooks the host activity's lifecycle for the SDK and relays it to two consumers. A
 * LifeCycleNative registered with MSDKPIXLifeCycleDispatcher receives the exec* calls, and the
 * JavaScript side receives "android-lifecycle" messages. initialize installs an application-wide
 * ActivityLifecycleCallbacks on API 14 and up, or a reflected Instrumentation replacement below
 * that, and creates the shared method cache. cacheMethod, getParameterObject and removeParams keep
 * per-method parameter maps in that static cache under a read-write lock. When the native library
 * finishes loading, the static listener sends a message for every method then cached, whereas
 * notifyLifeCycleEvent sends only once loading is done and otherwise drops the event.
 */
package com.syrotro.gcloud.msdk.pelronix.core.lifecycle;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.syrotro.gcloud.msdk.core.interfaces.ILifeCycle;
import com.syrotro.gcloud.msdk.pelronix.core.tools.JSMessageDefine;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKPIXInit;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKPIXMessageUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class MSDKPIXLifeCycleManager
{
    private static final String LIFECYCLE_TAG = "LifeCycle";
    /**
     * Static and created once per process by initialize, so later managers do not register a
     * second callback.
     */
    public static MSDKPIXActivityLifeCycleCallback mMSDKPIXActivityLifeCycleCallback;
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_METHODID = "methodID";
    /**
     * Native bridge, registered with the dispatcher in the constructor.
     */
    private ILifeCycle iLifeCycle;
    private static ReentrantReadWriteLock mLock = new ReentrantReadWriteLock();
    private static Lock mReadLock = mLock.readLock();
    private static Lock mWriteLock = mLock.writeLock();
    /**
     * Insertion-ordered, so cached methods are replayed in the order first cached. It is null
     * until initialize runs, so cacheMethod, getParameterObject, removeParams and the load
     * listener all depend on initialize having been called first.
     */
    private static LinkedHashMap<JSMessageDefine.LifeCycleMethod, HashMap> mCachingMethods = null;

    static
    {
        MSDKPIXInit.registerLibLoadListener(new MSDKPIXInit.LibLoadListener()
        {
            @Override
            public void onLibLoaded()
            {
                // Messages are built under the read lock but sent after it is released, so
                // JavaScript delivery does not hold the lock.
                ArrayList<HashMap<String, String>> responses = new ArrayList<HashMap<String, String>>();
                mReadLock.lock();
                for (JSMessageDefine.LifeCycleMethod method : mCachingMethods.keySet())
                {

                    HashMap<String, String> message = new HashMap<String, String>();
                    // methodID carries the enum's numeric value, the same id that
                    // getParameterObject and removeParams match on.
                    message.put(KEY_METHODID, String.valueOf(method.getValue()));
                    message.put(KEY_MESSAGE, "java lifecycle notification");
                    responses.add(message);
                }
                mReadLock.unlock();
                for (HashMap<String, String> message : responses)
                {
                    MSDKPIXMessageUtils.sendMsgToJs("", "android-lifecycle", message);
                }
            }
        });
    }

    public MSDKPIXLifeCycleManager()
    {
        iLifeCycle = new LifeCycleNative();
        MSDKPIXLifeCycleDispatcher.getInstance().registerLifeCycle(iLifeCycle);
    }

    public void initialize(Activity activity)
    {
        // Application.registerActivityLifecycleCallbacks exists from API 14; older versions fall
        // back to swapping the Instrumentation.
        if (Build.VERSION.SDK_INT >= 14)
        {
            if(mMSDKPIXActivityLifeCycleCallback == null)
            {
                mMSDKPIXActivityLifeCycleCallback = new MSDKPIXActivityLifeCycleCallback();
                activity.getApplication().registerActivityLifecycleCallbacks(mMSDKPIXActivityLifeCycleCallback);
            }
        }
        else
        {
            replaceInstrumentation(activity);
        }

        // Repeat calls keep the existing cache and its contents.
        mWriteLock.lock();
        if (mCachingMethods == null)
        {
            mCachingMethods = new LinkedHashMap<JSMessageDefine.LifeCycleMethod, HashMap>();
        }
        mWriteLock.unlock();
    }

    public static Object getParameterObject(String name, long methodID)
    {
        mReadLock.lock();
        // Scans linearly by numeric id and returns the first cached method with that id whose map
        // holds a non-null value for name, else null. For example, method id 3 cached with
        // {"requestCode": 5} gives 5 for ("requestCode", 3). Both return paths release the read
        // lock first.
        for (JSMessageDefine.LifeCycleMethod method : mCachingMethods.keySet())
        {
            if (method.getValue() == methodID)
            {
                HashMap<String, Object> param = mCachingMethods.get(method);
                if (param.get(name) != null)
                {
                    Object object = param.get(name);
                    mReadLock.unlock();
                    return object;
                }
            }
        }
        mReadLock.unlock();
        return null;
    }

    public static long getParameterLong(String name, long methodID)
    {
        // The stored value must be an Integer; it is unboxed and widened, so 5 becomes 5L.
        return (Integer)getParameterObject(name, methodID);
    }

    public static void removeParams(long methodID)
    {
        mWriteLock.lock();
        // The iterator's own remove deletes entries during the scan without
        // ConcurrentModificationException, and every entry with a matching id is removed.
        Iterator<Map.Entry<JSMessageDefine.LifeCycleMethod, HashMap>> it = mCachingMethods.entrySet().iterator();
        while(it.hasNext()){
            JSMessageDefine.LifeCycleMethod method = it.next().getKey();
            if(method.getValue() == methodID)
            {
                it.remove();
            }
        }
        mWriteLock.unlock();
    }

    public static void cacheMethod(JSMessageDefine.LifeCycleMethod method, HashMap value)
    {
        mWriteLock.lock();
        // A second put for the same method replaces its map but keeps its original place in the
        // order.
        mCachingMethods.put(method, value);
        mWriteLock.unlock();
    }

    public void execOnActivityResult(int requestCode, int resultCode, Intent data)
    {
        MSDKPIXLifeCycleDispatcher.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void execOnCreate(Intent intent)
    {
        // The dispatcher sees the create first, and then the same intent is passed on as a
        // received intent.
        MSDKPIXLifeCycleDispatcher.getInstance().onCreate(intent);
        didReceiveIntent(intent);
    }

    public void execOnNewIntent(Intent intent)
    {
        MSDKPIXLifeCycleDispatcher.getInstance().onNewIntent(intent);
        didReceiveIntent(intent);
    }

    public void execOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        MSDKPIXLifeCycleDispatcher.getInstance().onRequestPermissionsResult(requestCode, permissions,
                grantResults);
    }

    private void didReceiveIntent(Intent intent)
    {
        MSDKPIXLifeCycleDispatcher.getInstance().onReceiveIntent(intent);
    }

    private void replaceInstrumentation(Activity activity)
    {
        // The replacement is installed twice, on the activity's own mInstrumentation field and on
        // the current ActivityThread's, both found by reflection; a failure in either is only
        // logged.
        MSDKInstrumentation msdkInstrumentation = new MSDKInstrumentation(activity);
        setFieldValue(activity,msdkInstrumentation);
        try {
            Class<?> activityThreadClazz = Class.forName("android.app.ActivityThread");
            Method currentActivityThreadMethod = activityThreadClazz.getDeclaredMethod("currentActivityThread");
            Object curActivityThread = currentActivityThreadMethod.invoke(null);

            Field mInstrumentationField = activityThreadClazz.getDeclaredField("mInstrumentation");
            mInstrumentationField.setAccessible(true);
            mInstrumentationField.set(curActivityThread, msdkInstrumentation);
        } catch (Exception e) {
            Log.e(LIFECYCLE_TAG, "Lifecycle replaceInstrumentation" +  e.getMessage());
        }
    }

    private Field getDeclaredField(Object object) {
        Class<?> clazz = object.getClass();
        // Walks up from the runtime class because getDeclaredField does not search superclasses;
        // returns the first declaration of mInstrumentation found, or null if none is.
        while (clazz != Object.class) {
            try {
                return clazz.getDeclaredField("mInstrumentation");
            } catch (Exception ignored) {
            }
            clazz = clazz.getSuperclass();
        }
        return null;
    }

    private void setFieldValue(Object object, Object value)
    {
        Field mInstrumentationField = null;
        try {
            mInstrumentationField = getDeclaredField(object);
            if(mInstrumentationField != null)
            {
                mInstrumentationField.setAccessible(true);
                mInstrumentationField.set(object,value);
            }
            else
            {
                Log.e(LIFECYCLE_TAG,"unknown error occur while getDeclaredField");
            }
        } catch (Exception e) {
            Log.e(LIFECYCLE_TAG, e.getMessage());
        }
    }

    public static void notifyLifeCycleEvent(JSMessageDefine.LifeCycleMethod method)
    {
        // Before the native library has loaded, the event is dropped rather than queued; later,
        // the load listener sends only what is in mCachingMethods.
        if(!MSDKPIXInit.isLoadLibDone())
        {
            return;
        }

        HashMap<String, String> message = new HashMap<String, String>();
        message.put(KEY_METHODID, String.valueOf(method.getValue()));
        message.put(KEY_MESSAGE, "java lifecycle notification");

        MSDKPIXMessageUtils.sendMsgToJs("", "android-lifecycle", message);
    }

}
