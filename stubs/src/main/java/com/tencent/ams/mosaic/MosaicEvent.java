// Stand-in for the ad SDK's Mosaic engine, outside code: an event the engine raises, named by its key.
package com.tencent.ams.mosaic;

public class MosaicEvent {
    private final String mEventKey;

    public MosaicEvent(String eventKey) {
        mEventKey = eventKey;
    }

    public String getEventKey() {
        return mEventKey;
    }
}
