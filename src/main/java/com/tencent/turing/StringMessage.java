package com.tencent.turing;

/**
 * Wraps one string at tag 0, for example the GUID the registration reply carries.
 */
public final class StringMessage extends BaseStruct {
    public String value = "";

    @Override
    public void writeTo(JceOutputStream out) {
        if (this.value != null) {
            out.write(this.value, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.value = in.readString(0, false);
    }
}
