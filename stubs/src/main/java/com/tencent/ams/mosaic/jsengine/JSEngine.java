// Stand-in for the ad SDK's Mosaic script engine, outside code: runs no script; holds the engine's event center.
package com.tencent.ams.mosaic.jsengine;

import com.tencent.ams.mosaic.MosaicEventCenter;

public class JSEngine {
    private final MosaicEventCenter mEventCenter = new MosaicEventCenter();

    public MosaicEventCenter getEventCenter() {
        return mEventCenter;
    }
}
