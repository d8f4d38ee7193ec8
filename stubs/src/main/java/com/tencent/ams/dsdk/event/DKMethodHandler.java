// Stand-in for the ad SDK's dynamic (dsdk) engine, outside code: a native module the engine's scripts call.
package com.tencent.ams.dsdk.event;

import com.tencent.ams.dsdk.core.DKEngine;

import org.json.JSONObject;

public interface DKMethodHandler {
    String getModuleId();

    boolean invoke(DKEngine dkEngine, String method, JSONObject data, Callback callback) throws Exception;

    interface Callback {
        void onResult(Object result);

        void onFailure(int code, String message);
    }
}
