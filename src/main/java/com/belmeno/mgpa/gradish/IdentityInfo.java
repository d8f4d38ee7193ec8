package com.belmeno.mgpa.gradish;

import com.belmeno.mgpa.toolkit.util.SharedPrefUtil;

/** The player's ids as the game stored them in the "tgpa" preferences. */
public class IdentityInfo {
    public static String getUid() {
        return SharedPrefUtil.get("UID", "");
    }

    public static String getXid() {
        return SharedPrefUtil.get("XID", "");
    }
}
