/*
 * Carries one touch sample and serializes it to and from a Jce stream, each field under a fixed
 * tag 0 to 6 in declaration order.
 */
package com.tencent.turing;

public final class TouchEventInfo extends BaseStruct
{
    public int action = 0;
    public float rawX = 0.0F;
    public float rawY = 0.0F;
    public long eventTime = 0L;
    public float pressure = 0.0F;
    public float size = 0.0F;
    /**
     * Not set by AbstractTouchHandler.createTouchEvent, so it stays 0 unless a caller assigns it.
     */
    public int flags = 0;

    @Override
    public void writeTo(JceOutputStream paramJceOutputStream)
    {
        paramJceOutputStream.write(this.action, 0);
        paramJceOutputStream.write(this.rawX, 1);
        paramJceOutputStream.write(this.rawY, 2);
        paramJceOutputStream.write(this.eventTime, 3);
        paramJceOutputStream.write(this.pressure, 4);
        paramJceOutputStream.write(this.size, 5);
        paramJceOutputStream.write(this.flags, 6);
    }

    @Override
    public void readFrom(JceInputStream paramJceInputStream)
    {
        // Tags 0 to 3 are read as required and tags 4 to 6 as optional. The current field value is
        // passed in as the value for a missing tag.
        this.action = paramJceInputStream.read(this.action, 0, true);
        this.rawX = paramJceInputStream.read(this.rawX, 1, true);
        this.rawY = paramJceInputStream.read(this.rawY, 2, true);
        this.eventTime = paramJceInputStream.read(this.eventTime, 3, true);
        this.pressure = paramJceInputStream.read(this.pressure, 4, false);
        this.size = paramJceInputStream.read(this.size, 5, false);
        this.flags = paramJceInputStream.read(this.flags, 6, false);
    }
}
