package com.belmeno.mgpa.gradish;

/** Constants shared by the in-game helpers. */
public class SdkConstants {
    public static final String TAG = SdkTag.PREFIX + "_Helper";
}
