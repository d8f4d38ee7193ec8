package com.syrotro.gcloud.msdk.pelronix.core.log;

import android.util.Log;

/**
 * Java log of MSDK, used until the native log is ready: android.util.Log under tag "MSDKPIX",
 * each line prefixed with the game id and the sequence id.
 */
public class MSDKPIXLogger {
    private static final String TAG = "MSDKPIX";
    private static volatile int gameID;

    public static void setGameID(int id) {
        gameID = id;
    }

    private static String format(String seqID, String msg) {
        return "[" + gameID + "][" + (seqID == null ? "" : seqID) + "] " + msg;
    }

    public static void d(String seqID, String msg) {
        Log.d(TAG, format(seqID, msg));
    }

    public static void i(String seqID, String msg) {
        Log.i(TAG, format(seqID, msg));
    }

    public static void w(String seqID, String msg) {
        Log.w(TAG, format(seqID, msg));
    }

    public static void e(String seqID, String msg) {
        Log.e(TAG, format(seqID, msg));
    }
}
