/*
 * Holds an unsigned 32-bit value kept in a long and converts it to and from four little-endian
 * bytes. The array constructors read bytes offset to offset+3, lowest byte first, and getBytes
 * writes them back in that same order.
 */
package com.syrotro.gcloud.msdk.pelronix.core.tools.apkchannel.v2;

public final class ZipLong
        implements Cloneable
{

    private long value;

    public ZipLong(byte bytes[])
    {
        this(bytes, 0);
    }

    public ZipLong(byte bytes[], int offset)
    {
        value = 0L;
        // Masking after the shift drops sign extension. For example, byte 0xFF (-1) shifted by 24
        // gives a negative int, but the 0xff000000L mask leaves exactly 0xFF000000.
        value += (long)(bytes[offset + 3] << 24) & 0xff000000L;
        value += (long)(bytes[offset + 2] << 16) & 0xff0000L;
        value += (long)(bytes[offset + 1] << 8) & 65280L;
        value += (long)bytes[offset] & 255L;
    }

    public ZipLong(long value)
    {
        this.value = value;
    }

    public boolean equals(Object obj)
    {
        return obj != null && (obj instanceof ZipLong) && value == ((ZipLong)obj).getValue();
    }

    public byte[] getBytes()
    {
        byte bytes[] = new byte[4];
        bytes[0] = (byte)(int)(255L & value);
        bytes[1] = (byte)(int)((65280L & value) >> 8);
        bytes[2] = (byte)(int)((16711680L & value) >> 16);
        bytes[3] = (byte)(int)((0xff000000L & value) >> 24);
        return bytes;
    }

    public long getValue()
    {
        return value;
    }

    public int hashCode()
    {
        // Truncates to the low 32 bits, which is the whole value when it came from four bytes.
        // Equal values therefore hash alike.
        return (int)value;
    }
}
