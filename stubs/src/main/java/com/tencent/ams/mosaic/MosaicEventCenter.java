// Stand-in for the ad SDK's Mosaic engine, outside code: hands each event the engine posts to every registered handler.
package com.tencent.ams.mosaic;

import java.util.concurrent.CopyOnWriteArrayList;

public class MosaicEventCenter {
    private final CopyOnWriteArrayList<MosaicEventHandler> mHandlers = new CopyOnWriteArrayList<>();

    public void registerHandler(MosaicEventHandler handler) {
        mHandlers.addIfAbsent(handler);
    }

    public void unregisterHandler(MosaicEventHandler handler) {
        mHandlers.remove(handler);
    }

    public void post(MosaicEvent event) {
        for (MosaicEventHandler handler : mHandlers) {
            handler.onEvent(event);
        }
    }
}
