package com.android.id.impl;

import android.content.Context;

/**
 * The id provider class a Xiaomi ROM carries, reached by reflection; answers with the id the test
 * sets.
 */
public class IdProviderImpl {
    public static String oaid;

    public String getOAID(Context context) {
        return oaid;
    }
}
