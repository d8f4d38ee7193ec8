/*
 * Holds an application's identifier, key and channel, and moves them to and from a JCE stream at
 * tags 0, 1 and 2; display adds nothing to the builder.
 */
package com.tencent.turing;

public final class AppInfoRecord extends BaseStruct {
    public String appId = "";
    public String appKey = "";
    public String channel = "";

    @Override
    public void display(StringBuilder builder, int indent) {
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        this.appId = jceInputStream.readString(0, true);
        this.appKey = jceInputStream.readString(1, true);
        // Channel is read as optional, unlike the two required fields above it.
        this.channel = jceInputStream.readString(2, false);
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.appId, 0);
        jceOutputStream.write(this.appKey, 1);
        String str = this.channel;
        if (str != null) {
            jceOutputStream.write(str, 2);
        }
    }
}
