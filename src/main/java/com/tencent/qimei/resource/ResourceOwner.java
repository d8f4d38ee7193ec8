package com.tencent.qimei.resource;

import android.content.Context;

/**
 * Gives the resource handlers the context whose files directory they store into.
 */
public final class ResourceOwner {
    public final Context context;

    public ResourceOwner(Context context) {
        this.context = context;
    }
}
