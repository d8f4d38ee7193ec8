/*
 * Orders touch events by eventTime, earliest first.
 */
package com.tencent.turing;

import java.util.Comparator;

class TimestampComparator implements Comparator<TouchEventInfo> {
    final TrackResultProcessor outer;

    TimestampComparator(TrackResultProcessor eventSorter) {
        outer = eventSorter;
    }

    @Override
    public int compare(TouchEventInfo touchEventInfo, TouchEventInfo touchEventInfo2) {
        // Casts the difference to int; for example 1500 against 1200 gives 300, so the second
        // event sorts first.
        return (int) (touchEventInfo.eventTime - touchEventInfo2.eventTime);
    }
}
