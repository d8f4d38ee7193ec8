/*
 * Process-wide singleton that holds one shared raw HashMap of entries.
 */
package com.tencent.qimei.fingerprint;

import java.util.HashMap;

public final class Registry {

    public static final Registry instance = new Registry();
    public final HashMap entries = new HashMap();
}
