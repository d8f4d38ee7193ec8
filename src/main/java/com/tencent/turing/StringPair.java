/*
 * Serializable pair of strings, first at tag 0 and second at tag 1, both required when read back.
 */
package com.tencent.turing;

public final class StringPair extends BaseStruct {

    public String first = "";
    public String second = "";

    public StringPair() {
    }

    public void writeTo(JceOutputStream out) {
        out.write(this.first, 0);
        out.write(this.second, 1);
    }

    public void readFrom(JceInputStream in) {
        this.first = in.readString(0, true);
        this.second = in.readString(1, true);
    }

}
