package com.tencent.turing;

import java.util.List;

/**
 * Gets what the capture tasks record: sensor samples, touch events and finished reports.
 */
public interface DataListener {
    void onMasterData(int error, TrackReport report);

    void onFrameList(List<Sample> list);

    void onSegment(TouchEventInfo segmentInfo);
}
