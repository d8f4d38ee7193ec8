package com.belmeno.tgpatask.transceivertool.model;

/**
 * One probe of a UDP echo: timings in milliseconds and the echoed text. mResult stays true unless
 * the probe failed.
 */
public class NetworkData {
    public String mServerIP;
    public String mRawContent;
    public int mSequenceNumber;
    public int mRTT;
    public long mConnectTime;
    public long mSendTime;
    public long mRecvTime;
    public boolean mResult = true;
}
