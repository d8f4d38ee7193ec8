/*
 * Turns collected sensor samples and touch events into a TrackReport and passes it, with a status
 * code, to a ResponseCallback. process checks the inputs, builds a RecordBatch from the samples,
 * wraps it through createRequest, then rejects it on time span or size before sorting the first
 * track's touch events and delivering code 0. Sample lists in the caller's map are trimmed in
 * place while the batch is built.
 */
package com.tencent.turing;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TrackResultProcessor extends BaseRequestBuilder {
    public TrackResultProcessor(TuringEnvironment turingEnvironment, BaseTuringModule baseTuringModule) {
        super(turingEnvironment, baseTuringModule);
    }

    /**
     * Needs a non-empty touch list, since the last event's eventTime anchors the trimming; an
     * empty list throws IndexOutOfBoundsException.
     */
    private RecordBatch buildResult(HashMap<Integer, List<Sample>> hashMap, List<TouchEventInfo> list) {
        RecordBatch batch = new RecordBatch();
        int statusFlag = AppInfoUtil.getStatusFlag(this.mModuleContext.getAppContext());
        int typeFlag = 0;
        // The type flag is queried only when the status flag is nonzero, so a zero status gives
        // status 2 and type 1.
        if (statusFlag == 0) {
            typeFlag = 0;
        } else {
            typeFlag = AppInfoUtil.getTypeFlag(this.mModuleContext.getAppContext());
        }
        batch.status = statusFlag == 0 ? 2 : 1;
        batch.type = typeFlag == 0 ? 1 : 2;
        long lastEventTime = list.get(list.size() - 1).eventTime;
        if (hashMap != null && !hashMap.isEmpty()) {
            List<Sample> arrayList = new ArrayList<>();
            Iterator<Map.Entry<Integer, List<Sample>>> it = hashMap.entrySet().iterator();
            while (it.hasNext()) {
                List<Sample> value = it.next().getValue();
                trimStale(value, lastEventTime);
                if (value != null && !value.isEmpty()) {
                    arrayList.addAll(value);
                }
            }
            // The timestamp comes from the first sample of the first non-empty list in HashMap
            // iteration order, which is unspecified; with no samples left, the uptime clock is
            // used.
            if (arrayList != null && !arrayList.isEmpty()) {
                batch.timestamp = arrayList.get(0).timestamp;
                batch.sampleList = new ArrayList<>(arrayList);
            } else {
                batch.timestamp = SystemClock.uptimeMillis();
            }
        } else {
            batch.timestamp = SystemClock.uptimeMillis();
        }
        return batch;
    }

    /**
     * Returns true when the list is empty or the first-to-last span reaches getMaxDuration; with a
     * maximum of 5000 and events at 1000 and 7000, the span of 6000 gives true.
     */
    private boolean isTooShort(List<TouchEventInfo> list) {
        if (list != null && !list.isEmpty()) {
            TouchEventInfo touchEventInfo = list.get(0);
            if (Math.abs(list.get(list.size() - 1).eventTime - touchEventInfo.eventTime) < this.mBuilder.getMaxDuration()) {
                return false;
            }
            return true;
        }
        return true;
    }

    private void sortTracks(TrackReport trackReport) {
        if (trackReport != null) {
            ArrayList<BatchMessage> arrayList = trackReport.tracks;
            if (arrayList != null && !arrayList.isEmpty()) {
                BatchMessage batchMessage = trackReport.tracks.get(0);
                if (batchMessage != null) {
                    ArrayList<TouchEventInfo> arrayList2 = batchMessage.tags;
                    if (arrayList2 != null && !arrayList2.isEmpty()) {
                        Collections.sort(batchMessage.tags, new TimestampComparator(this));
                    }
                }
            }
        }
    }

    // Drops trailing samples taken more than 30 ms after the last touch event.
    private void trimStale(List<Sample> list, long lastEventTime) {
        // Walks back from the newest sample and stops at the first one within 30 ms; with
        // lastEventTime 1000 and samples at 990, 1020, 1035 and 1050, it collects 1050 and 1035
        // and stops at 1020. A lastEventTime of zero or less skips trimming.
        if (list != null && !list.isEmpty() && lastEventTime > 0) {
            ArrayList arrayList = new ArrayList();
            for (int size = list.size() - 1; size >= 0; size--) {
                Sample sample = list.get(size);
                if (sample.timestamp - lastEventTime <= 30) {
                    break;
                }
                arrayList.add(sample);
            }
            if (!arrayList.isEmpty()) {
                list.removeAll(arrayList);
            }
        }
    }

    @Override
    public void process(HashMap<Integer, List<Sample>> hashMap, List<TouchEventInfo> list, List<SeriesMessage> list2, ResponseCallback responseCallback) {
        if (isInputEmpty(hashMap, list)) {
            deliverResult(107, null, responseCallback);
            return;
        }
        // The request is built before the checks, so the caller's sample lists are already trimmed
        // even when a rejection code is delivered.
        TrackReport createRequest = createRequest(buildResult(hashMap, list), list, list2);
        if (isTooShort(list)) {
            deliverResult(105, null, responseCallback);
        } else if (isWithinSizeLimit(createRequest, 61440)) {
            deliverResult(106, null, responseCallback);
        } else {
            sortTracks(createRequest);
            deliverResult(0, createRequest, responseCallback);
        }
    }
}
