package com.tencent.turing;

/**
 * Reply to the session handshake (command 152): the session id and how long it stays valid.
 */
public final class SessionResponse extends BaseStruct {
    public String sessionId = "";
    public int validSeconds = 0;

    @Override
    public void writeTo(JceOutputStream out) {
        if (this.sessionId != null) {
            out.write(this.sessionId, 0);
        }
        out.write(this.validSeconds, 1);
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.sessionId = in.readString(0, true);
        this.validSeconds = in.read(this.validSeconds, 1, false);
    }
}
