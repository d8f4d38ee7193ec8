/*
 * Serializable record of a type, three float coordinates x, y and z, and a timestamp, stored under
 * tags 0 to 4 in field order.
 */
package com.tencent.turing;

public final class Sample extends BaseStruct {

    public int type = 0;
    public float x = 0.0F;
    public float y = 0.0F;
    public float z = 0.0F;
    public long timestamp = 0L;

    public Sample() {
    }

    
    public void writeTo(JceOutputStream out) {
        out.write(this.type, 0);
        out.write(this.x, 1);
        out.write(this.y, 2);
        out.write(this.z, 3);
        out.write(this.timestamp, 4);
    }

    
    /**
     * Only type at tag 0 is required. Each optional read is passed the field's current value.
     */
    public void readFrom(JceInputStream in) {
        this.type = in.read(this.type, 0, true);
        this.x = in.read(this.x, 1, false);
        this.y = in.read(this.y, 2, false);
        this.z = in.read(this.z, 3, false);
        this.timestamp = in.read(this.timestamp, 4, false);
    }
}
