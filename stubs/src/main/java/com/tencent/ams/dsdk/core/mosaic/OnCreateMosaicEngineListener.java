// Stand-in for the ad SDK's dynamic (dsdk) engine, outside code: a Mosaic engine's create callbacks.
package com.tencent.ams.dsdk.core.mosaic;

import com.tencent.ams.dsdk.core.DKEngine;

public interface OnCreateMosaicEngineListener extends DKEngine.OnCreateEngineListener {
    void onSoLoadStart();

    void onSoLoadSuccess(int threadType);

    void onSoLoadFailed(int threadType);
}
