// Stand-in for the ad SDK's Mosaic engine, outside code: receives the engine's events.
package com.tencent.ams.mosaic;

public interface MosaicEventHandler {
    void onEvent(MosaicEvent event);
}
