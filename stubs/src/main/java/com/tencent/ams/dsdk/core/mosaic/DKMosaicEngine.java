// Stand-in for the ad SDK's Mosaic (QuickJS) engine, outside code: no script library is loaded; the load reports
// success and the engine is created as the plain DKEngine stand-in is.
package com.tencent.ams.dsdk.core.mosaic;

import android.content.Context;

import com.tencent.ams.dsdk.core.DKEngine;
import com.tencent.ams.mosaic.MosaicConfig;
import com.tencent.ams.mosaic.jsengine.JSEngine;

import java.util.Map;

public class DKMosaicEngine extends DKEngine<OnCreateMosaicEngineListener> {
    /** The thread the library is loaded on, as the load callbacks report it. */
    public static final int SO_LOAD_THREAD_TYPE = 1;

    private final JSEngine mJsEngine = new JSEngine();

    @Override
    public void createEngine(Context context, Map<String, String> engineInfo, OnCreateMosaicEngineListener listener) {
        listener.onSoLoadStart();
        listener.onSoLoadSuccess(SO_LOAD_THREAD_TYPE);
        super.createEngine(context, engineInfo, listener);
    }

    public JSEngine getJsEngine() {
        return mJsEngine;
    }

    public void setImageLoader(MosaicConfig.ImageLoader imageLoader) {
    }

    /** Debug switches; no script runs here, so they change nothing. */
    public void setDebugJs(boolean debugJs) {
    }

    public void setDebugTemplate(boolean debugTemplate) {
    }
}
