package com.tencent.turing;

/**
 * The host's attach info sent with a report: its request sequence and metadata.
 */
public final class SensorSummary extends BaseStruct {
    public String requestSeq = "";
    public String metaData = "";

    @Override
    public void writeTo(JceOutputStream out) {
        if (this.requestSeq != null) {
            out.write(this.requestSeq, 0);
        }
        if (this.metaData != null) {
            out.write(this.metaData, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.requestSeq = in.readString(0, false);
        this.metaData = in.readString(1, false);
    }
}
