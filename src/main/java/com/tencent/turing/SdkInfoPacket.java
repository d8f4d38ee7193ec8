package com.tencent.turing;

/**
 * Names the SDK a crash report comes from: its package name and version.
 */
public final class SdkInfoPacket extends BaseStruct {
    public String name = "";
    public String version = "";

    @Override
    public void writeTo(JceOutputStream out) {
        if (this.name != null) {
            out.write(this.name, 0);
        }
        if (this.version != null) {
            out.write(this.version, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.name = in.readString(0, false);
        this.version = in.readString(1, false);
    }
}
