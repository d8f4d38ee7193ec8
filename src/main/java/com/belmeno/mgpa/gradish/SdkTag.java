package com.belmeno.mgpa.gradish;

/** Prefix of the helpers' log tags. */
public class SdkTag {
    public static final String PREFIX = "MGPA";
}
