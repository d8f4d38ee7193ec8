package com.tencent.turing;

import java.util.ArrayList;

/**
 * What one HTTP post carries: the packets, the request's sequence number and the client info.
 */
public final class RequestBody extends BaseStruct {
    static ArrayList<Packet> defaultPackets = new ArrayList<>();
    static ReportInfo defaultInfo = new ReportInfo();
    public ArrayList<Packet> packets = null;
    public int sequence = 0;
    public ReportInfo info = null;

    static {
        defaultPackets.add(new Packet());
    }

    @Override
    public void writeTo(JceOutputStream out) {
        if (this.packets != null) {
            out.write(this.packets, 0);
        }
        out.write(this.sequence, 1);
        if (this.info != null) {
            out.write(this.info, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.packets = (ArrayList) in.read((Object) defaultPackets, 0, false);
        this.sequence = in.read(this.sequence, 1, true);
        this.info = (ReportInfo) in.read(defaultInfo, 2, false);
    }
}
