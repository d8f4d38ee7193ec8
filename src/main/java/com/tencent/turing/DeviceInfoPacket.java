/*
 * JCE-tagged device description with six strings at tags 0 to 5; the first five are written
 * without null checks and read as required, while extra at tag 5 is optional in both directions.
 */
package com.tencent.turing;

public final class DeviceInfoPacket extends BaseStruct {
    public String all = "";
    public String model = "";
    public String brand = "";
    public String osVersion = "";
    public String sdkVersion = "";
    public String extra = "";

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.all, 0);
        jceOutputStream.write(this.model, 1);
        jceOutputStream.write(this.brand, 2);
        jceOutputStream.write(this.osVersion, 3);
        jceOutputStream.write(this.sdkVersion, 4);
        String str = this.extra;
        // extra is skipped when null, matching its optional read.
        if (str != null) {
            jceOutputStream.write(str, 5);
        }
    }

    @Override
    public void display(StringBuilder sb, int level) {
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        // Tags 0 to 4 are read with the required flag set, mirroring their unconditional writes.
        this.all = jceInputStream.readString(0, true);
        this.model = jceInputStream.readString(1, true);
        this.brand = jceInputStream.readString(2, true);
        this.osVersion = jceInputStream.readString(3, true);
        this.sdkVersion = jceInputStream.readString(4, true);
        this.extra = jceInputStream.readString(5, false);
    }
}
