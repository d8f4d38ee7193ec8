/*
 * Serializable struct that pairs a byte array under tag 0 with a name string under tag 1.
 */
package com.tencent.turing;

public final class BinaryRecord extends BaseStruct {
    /**
     * Lazily set to a one-byte array and passed to read as the type hint for tag 0.
     */
    public static byte[] defaultBytes;
    public byte[] data;
    public String name;
    
    static {
        BinaryRecord.defaultBytes = null;
    }
    
    public BinaryRecord() {
        this.data = null;
        this.name = "";
    }
    
    @Override
    public void readFrom(final JceInputStream jceInputStream) {
        // The hint array is built on the first read and reused afterwards; both fields are read
        // with the flag false.
        if (BinaryRecord.defaultBytes == null) {
            (BinaryRecord.defaultBytes = new byte[1])[0] = 0;
        }
        this.data = jceInputStream.read(BinaryRecord.defaultBytes, 0, false);
        this.name = jceInputStream.readString(1, false);
    }
    
    @Override
    public void writeTo(final JceOutputStream jceOutputStream) {
        // A null byte array or name is left out of the output, so only non-null fields get their
        // tags.
        if (this.data != null) {
            jceOutputStream.write(this.data, 0);
        }
        if (this.name != null) {
            jceOutputStream.write(this.name, 1);
        }
    }
}
