package com.tencent.turing;

/**
 * One command inside a RequestBody: its type, command id, flags (bit 2: the body is not
 * encrypted with the session token) and the deflated, encoded and encrypted body.
 */
public final class Packet extends BaseStruct {
    public int type = 0;
    public int cmd = 0;
    public int flags = 0;
    public byte[] body = null;

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.type, 0);
        out.write(this.cmd, 1);
        out.write(this.flags, 2);
        if (this.body != null) {
            out.write(this.body, 3);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.type = in.read(this.type, 0, false);
        this.cmd = in.read(this.cmd, 1, true);
        this.flags = in.read(this.flags, 2, false);
        this.body = in.read((byte[]) null, 3, false);
    }
}
