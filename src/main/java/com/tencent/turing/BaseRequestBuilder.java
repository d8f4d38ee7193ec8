/*
 * Builds TrackReport requests from a record batch, touch tags and shape series, and hands finished
 * reports to a callback. Subclasses implement process and can use isInputEmpty to reject empty
 * input and createRequest to wrap one RecordBatch into a single-track report. They can then use
 * isWithinSizeLimit to check completeness and encoded size, and deliverResult to enrich the report
 * and return it. requestCount is shared by every request one instance builds, so frames carry a
 * running sequence number. mBuilder comes from the engine at construction and supplies session,
 * scene and client data at delivery.
 */
package com.tencent.turing;

import com.tencent.turingsmi.sdk.StartConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class BaseRequestBuilder {
    protected TuringEnvironment mModuleContext;
    /**
     * Running frame counter, raised once per buildRequestFrame call, so the first frame gets 1; it
     * has no locking.
     */
    private int requestCount;
    protected StartConfig.Builder mBuilder;
    protected BaseTuringModule engine;

    public BaseRequestBuilder(TuringEnvironment moduleContext, BaseTuringModule baseTuringModule) {
        mModuleContext = moduleContext;
        engine = baseTuringModule;
        mBuilder = baseTuringModule.getBuilder();
    }

    /**
     * Wraps the batch as the only frame and stamps the current time and the next sequence number;
     * for example, the third call on one instance sets count to 3.
     */
    private BatchMessage buildRequestFrame(
            RecordBatch recordBatch, List<TouchEventInfo> list, List<SeriesMessage> list2) {
        BatchMessage batchMessage = new BatchMessage();
        batchMessage.timestamp = System.currentTimeMillis();
        ArrayList<RecordBatch> arrayList = new ArrayList<>();
        arrayList.add(recordBatch);
        batchMessage.frames = arrayList;
        int nextCount = requestCount + 1;
        requestCount = nextCount;
        batchMessage.count = nextCount;
        // Tags and shapes are copied into new lists only when non-empty, so a later change to the
        // caller's list does not reach the message; empty or null input leaves the fields at their
        // defaults.
        if (list != null && !list.isEmpty()) {
            batchMessage.tags = new ArrayList<>(list);
        }
        if (list2 != null && !list2.isEmpty()) {
            batchMessage.shapes = new ArrayList<>(list2);
        }
        return batchMessage;
    }

    /**
     * Adds the session id, scene flags, client features, attach info and one extra property pair
     * from the builder; does nothing when the report or builder is null.
     */
    private void fillRequestInfo(TrackReport trackReport) {
        if (trackReport != null && mBuilder != null) {
            trackReport.sessionId = mBuilder.getUniqueId();
            trackReport.flags = mBuilder.getScenes();
            if (mBuilder.getClientProvider() != null) {
                if (trackReport.entries == null) {
                    trackReport.entries = new ArrayList<>();
                }
                // Entries are appended rather than replaced, so running this twice on one report
                // would add the features twice.
                trackReport.entries.addAll(
                        TuringRequestUtils.toDataItems(mBuilder.getClientProvider().clientFeatures()));
                trackReport.summary =
                        TuringRequestUtils.toRequestInfo(
                                mBuilder.getClientProvider().clientAttachInfo());
            }
            StringPair buildTuringFdItem = TuringRequestUtils.buildTuringFdItem();
            // The pair is stored only when the helper returns one, and a key already present is
            // overwritten.
            if (buildTuringFdItem != null) {
                if (trackReport.properties == null) {
                    trackReport.properties = new HashMap();
                }
                trackReport.properties.put(buildTuringFdItem.first, buildTuringFdItem.second);
            }
        }
    }

    private boolean isResponseEmpty(TrackReport trackReport) {
        // Only index 0 of each list is checked: the report counts as complete only with a non-null
        // first track, first frame, first sample and first tag.
        if (trackReport != null
                && trackReport.tracks != null
                && !trackReport.tracks.isEmpty()
                && trackReport.tracks.get(0) != null) {
            BatchMessage batchMessage = trackReport.tracks.get(0);
            if (batchMessage.frames == null
                    || batchMessage.frames.isEmpty()
                    || batchMessage.frames.get(0) == null) {
                return true;
            }
            RecordBatch recordBatch = batchMessage.frames.get(0);
            if (recordBatch.sampleList == null
                    || recordBatch.sampleList.isEmpty()
                    || recordBatch.sampleList.get(0) == null) {
                return true;
            }
            if (batchMessage.tags == null
                    || batchMessage.tags.isEmpty()
                    || batchMessage.tags.get(0) == null) {
                return true;
            }
            return false;
        }
        return true;
    }

    protected boolean isInputEmpty(
            HashMap<Integer, List<Sample>> hashMap, List<TouchEventInfo> list) {
        return hashMap == null || hashMap.isEmpty() || list == null || list.isEmpty();
    }

    protected void deliverResult(int resultCode, TrackReport trackReport, ResponseCallback responseCallback) {
        int resultType;
        // With no callback, nothing is filled, delivered or counted.
        if (responseCallback != null) {
            TuringRequestUtils.fillRequestInfo(
                    mModuleContext, trackReport, mBuilder.getDataUsageType());
            // Both fill steps run before onResult, so the callback always sees the enriched
            // report.
            fillRequestInfo(trackReport);
            responseCallback.onResult(resultCode, trackReport);
            // Result codes map to counter slots: 106 goes to 6, 0 to 4, and any other code to 5;
            // for example, code 3 is counted under 5. Counting runs only after onResult returns.
            if (resultCode == 106) {
                resultType = 6;
            } else {
                resultType = resultCode == 0 ? 4 : 5;
            }
            mModuleContext.getStateHelper().addCount(resultType, 1);
        }
    }

    protected TrackReport createRequest(
            RecordBatch recordBatch, List<TouchEventInfo> list, List<SeriesMessage> list2) {
        TrackReport trackReport = new TrackReport();
        trackReport.startTime = System.currentTimeMillis();
        // startTime is set before the frame is built, and the report holds exactly one track.
        BatchMessage buildRequestFrame = buildRequestFrame(recordBatch, list, list2);
        ArrayList<BatchMessage> arrayList = new ArrayList<>();
        arrayList.add(buildRequestFrame);
        trackReport.tracks = arrayList;
        return trackReport;
    }

    // True when the report is incomplete or its encoded size exceeds maxSize.
    protected boolean isWithinSizeLimit(TrackReport trackReport, int maxSize) {
        // Incomplete reports return true without encoding; otherwise the whole report is encoded,
        // and a length exactly equal to maxSize gives false.
        if (isResponseEmpty(trackReport)) {
            return true;
        }
        byte[] byteArray = trackReport.toByteArray();
        return byteArray != null && byteArray.length > maxSize;
    }

    /**
     * Does nothing here; subclasses may override to free their own resources.
     */
    public void release() {
    }

    /**
     * Subclasses receive integer-keyed sample lists, touch tags, shapes and the callback that
     * deliverResult reports to.
     */
    public abstract void process(
            HashMap<Integer, List<Sample>> hashMap,
            List<TouchEventInfo> list,
            List<SeriesMessage> list2,
            ResponseCallback responseCallback);
}
