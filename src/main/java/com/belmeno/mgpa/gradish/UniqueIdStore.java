package com.belmeno.mgpa.gradish;

import com.belmeno.mgpa.toolkit.util.SharedPrefUtil;

/** Keeps the unique id the vendor service sent. */
public class UniqueIdStore {
    public static final String KEY = "vendor_unique_id";

    public static void save(String uniqueId) {
        SharedPrefUtil.put(KEY, uniqueId);
    }
}
