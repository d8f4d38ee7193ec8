/*
 * JCE-tagged struct holding a type byte, an optional message and a byte payload; writeTo and
 * readFrom use tags 0 to 2 in the same order, reading type and data as required.
 */
package com.tencent.turing;

public final class BinaryPacket extends BaseStruct {
    public byte type = 0;
    public String message = "";
    public byte[] data = null;
    /**
     * Lazily made one-byte array handed to read so the stream decodes tag 2 as a byte array;
     * shared by all instances.
     */
    static byte[] defaultData;

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(type, 0);
        String str = message;
        // A null message is left out of the output.
        if (str != null) {
            jceOutputStream.write(str, 1);
        }
        jceOutputStream.write(data, 2);
    }

    @Override
    public void display(StringBuilder sb, int level) {
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        type = jceInputStream.read(type, 0, true);
        message = jceInputStream.readString(1, false);
        if (defaultData == null) {
            defaultData = new byte[1];
            defaultData[0] = 0;
        }
        data = jceInputStream.read(defaultData, 2, true);
    }
}
