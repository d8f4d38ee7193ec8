/*
 * Base for tagged serializable records. Subclasses supply writeTo and readFrom, toByteArray runs
 * writeTo into a fresh JceOutputStream, and toString collects whatever display appends.
 */
package com.tencent.turing;

import java.io.Serializable;

public abstract class BaseStruct implements Serializable {
    public abstract void writeTo(JceOutputStream out);

    public abstract void readFrom(JceInputStream in);

    public BaseStruct() {
    }

    /**
     * Appends nothing by default, so toString gives an empty string unless a subclass overrides
     * this.
     */
    public void display(StringBuilder builder, int level) {
    }

    public byte[] toByteArray() {
        JceOutputStream out = new JceOutputStream();
        this.writeTo(out);
        return out.toByteArray();
    }

    public void reset() {
    }

    public BaseStruct newInit() {
        return null;
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();
        this.display(builder, 0);
        return builder.toString();
    }
}
