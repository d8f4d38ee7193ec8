package com.belmeno.tgpatask.transceivertool.local;

import java.util.ArrayList;

/**
 * Receives the results of the delay, loss and bandwidth detections of TransceiverManager.
 */
public interface NetworkInfoCallback {
    void notifyDelayInfo(ArrayList<NetworkInfo> infoList);

    void notifyBandwidth(String result);
}
