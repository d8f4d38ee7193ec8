/*
 * Holds one string constant that StringDecoder produces when the class initialises.
 */
package com.tencent.qimei.fingerprint;

import com.tencent.qimei.codec.StringDecoder;

public abstract class FingerprintConstants {

    public static final String scriptKey = StringDecoder.decode(21);
}
