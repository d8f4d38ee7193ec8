// Stand-in for the ad SDK's Mosaic script engine, outside code: runs no script; holds the engine's event center and
// keeps the global script functions the host calls (name and arguments), which fail as no script defines them.
package com.tencent.ams.mosaic.jsengine;

import com.tencent.ams.hippo.quickjs.android.JSFunction;
import com.tencent.ams.hippo.quickjs.android.JSValue;
import com.tencent.ams.mosaic.MosaicEventCenter;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class JSEngine {
    private final MosaicEventCenter mEventCenter = new MosaicEventCenter();
    private final List<String> mGlobalFunctionCalls = new CopyOnWriteArrayList<>();

    public MosaicEventCenter getEventCenter() {
        return mEventCenter;
    }

    public void callGlobalJsFunction(String functionName, Object[] args, JsFunctionCallListener listener) {
        mGlobalFunctionCalls.add(functionName + Arrays.deepToString(args));
        if (listener != null) {
            listener.onFail(null);
        }
    }

    /** Each call as name and arguments, e.g. {@code updateDownloadStatus[2, 0.5, text]}. */
    public List<String> getGlobalFunctionCalls() {
        return mGlobalFunctionCalls;
    }

    public interface JsFunctionCallListener {
        void onSuccess(JSFunction function, JSValue result);

        void onFail(JSFunction function);
    }
}
