/*
 * Serializable record of a timestamp, a list of Sample values, a status and a type under tags 0 to
 * 3.
 */
package com.tencent.turing;

import java.util.ArrayList;

public final class RecordBatch extends BaseStruct {

    public long timestamp = 0L;
    public ArrayList<Sample> sampleList = null;
    public int status = 0;
    public int type = 0;

    public RecordBatch() {
    }

    /**
     * The one-Sample template tells the reader the element type of the list at tag 1.
     */
    static ArrayList<Sample> samples = new ArrayList<>();

    static {
        Sample sample = new Sample();
        samples.add(sample);
    }
    
    public void writeTo(JceOutputStream out) {
        out.write(this.timestamp, 0);
        out.write(this.sampleList, 1);
        out.write(this.status, 2);
        out.write(this.type, 3);
    }

    static int cursor = 0;
    static int total = 0;

    /**
     * timestamp and the sample list are required; status and type are optional.
     */
    public void readFrom(JceInputStream in) {
        this.timestamp = in.read(this.timestamp, 0, true);
        this.sampleList = (ArrayList) in.read(samples, 1, true);
        this.status = in.read(this.status, 2, false);
        this.type = in.read(this.type, 3, false);
    }

}
