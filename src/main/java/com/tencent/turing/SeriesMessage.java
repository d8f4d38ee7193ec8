/*
 * Serializable record of a timestamp and a list of doubles under tags 0 and 1, both required on
 * read.
 */
package com.tencent.turing;

import java.util.ArrayList;

public final class SeriesMessage extends BaseStruct {

    public long timestamp = 0L;
    public ArrayList<Double> values = null;

    public SeriesMessage() {
    }

    /**
     * Holds one boxed 0.0 so the reader knows that the list at tag 1 holds Double values.
     */
    static ArrayList<Double> valueTemplate = new ArrayList<>();

    static {
        double zero = 0.0D;
        Double boxedZero = zero;
        valueTemplate.add(boxedZero);
    }

    
    public void writeTo(JceOutputStream out) {
        out.write(this.timestamp, 0);
        out.write(this.values, 1);
    }

    
    public void readFrom(JceInputStream in) {
        this.timestamp = in.read(this.timestamp, 0, true);
        this.values = (ArrayList) in.read(valueTemplate, 1, true);
    }
    
}
