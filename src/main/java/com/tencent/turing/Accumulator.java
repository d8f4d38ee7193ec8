/*
 * Folds later track reports into the first frame of one source report, and sums their frame time
 * spans, starting from the source's own span.
 */
package com.tencent.turing;

public class Accumulator {
    private TrackReport source;
    private long total;

    public Accumulator(TrackReport source) {
        this.source = source;
        this.total = TuringRequestUtils.getFrameTimeSpan(source);
    }

    public long getTotal() {
        return this.total;
    }

    /**
     * Only the first frame of each report takes part, so a report with an empty track list throws
     * IndexOutOfBoundsException.
     */
    public void accumulate(TrackReport second) {
        BatchMessage firstFrame = this.source.tracks.get(0);
        BatchMessage secondFrame = second.tracks.get(0);
        TuringRequestUtils.mergeFrameData(firstFrame, secondFrame);
        TuringRequestUtils.mergeSegmentList(firstFrame, secondFrame);
        this.total += TuringRequestUtils.getFrameTimeSpan(second);
    }

    public TrackReport getSource() {
        return this.source;
    }
}
