package com.syrotro.gcloud.msdk;

import com.pelronix.embedded.PxLog;
import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;
import com.syrotro.gcloud.msdk.pelronix.core.lifecycle.MSDKPIXLifeCycleDispatcher;
import com.syrotro.gcloud.msdk.pelronix.core.proxy.MSDKCallbackProxy;
import com.syrotro.gcloud.msdk.pelronix.core.pxview.JSMSDKPxView;
import com.syrotro.gcloud.msdk.pelronix.core.pxview.MSDKPxView;
import com.syrotro.gcloud.msdk.pelronix.core.sensitive.MSDKSensitive;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKPIXInit;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKPIXMessageUtils;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKWare;
import com.syrotro.gcloud.msdk.pelronix.core.vm.MSDKScriptVMManager;
import com.syrotro.gcloud.msdk.pelronix.core.vm.MSDKVMListener;

import org.junit.rules.ExternalResource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Puts back, after each test, the static state of MSDK (and the PelroNix log switches MSDK sets)
 * that the test or the PocketActivity it starts changed; collections are put back by content. Left
 * alone: the script VM that loadVM keeps ticking on its thread, and MSDKPIXLifeCycleManager, whose
 * lib-load listener reads its parameter cache, so the class is not loaded before MSDK starts.
 */
public class MSDKStaticState extends ExternalResource {
    private final List<Object[]> saved = new ArrayList<>();

    @Override
    protected void before() throws Exception {
        save(MSDKPlatform.class, "mActivityCur", "mActivityCached", "isInited", "mMSDKPIXLifeCycleManager",
                "sdkInitObserver", "sdkInitialized", "initCacheRet");
        save(MSDKPIXLifeCycleDispatcher.getInstance(), "lifeCycles");
        save(MSDKPIXInit.class, "loadLibDone");
        save(MSDKPIXMessageUtils.class, "jsMessageHandler");
        save(MSDKLog.class, "level", "isDebug", "isCloseLog");
        save(MSDKWare.class, "values");
        save(MSDKSensitive.class, "caches");
        save(MSDKCallbackProxy.class, "cacheCallbackArgs");
        save(MSDKScriptVMManager.class, "cacheMsssage");
        save(MSDKVMListener.class, "vmListener");
        save(MSDKPxView.class, "mActivity");
        save(JSMSDKPxView.class, "mActivity");
        save(PxLog.class, "gArrayLogListener", "gBeOpenJavaLog");
    }

    private void save(Object owner, String... names) throws Exception {
        Object target = owner instanceof Class ? null : owner;
        for (String name : names) {
            Field field = (target == null ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
            field.setAccessible(true);
            Object value = field.get(target);
            if (value instanceof Collection || value instanceof Map) {
                synchronized (value) {
                    value = value instanceof Map ? new LinkedHashMap<>((Map<?, ?>) value) : new ArrayList<>((Collection<?>) value);
                }
            }
            saved.add(new Object[]{field, target, value});
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void after() {
        try {
            for (Object[] entry : saved) {
                Field field = (Field) entry[0];
                Object current = field.get(entry[1]);
                if (current instanceof Collection) {
                    synchronized (current) {
                        ((Collection<Object>) current).clear();
                        ((Collection<Object>) current).addAll((Collection<Object>) entry[2]);
                    }
                } else if (current instanceof Map) {
                    synchronized (current) {
                        ((Map<Object, Object>) current).clear();
                        ((Map<Object, Object>) current).putAll((Map<Object, Object>) entry[2]);
                    }
                } else {
                    field.set(entry[1], entry[2]);
                }
            }
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }
}
