/*
 * Bundles a ProviderState and its ResultListener so both can be handed to a VendorCallback as one
 * object.
 */
package com.tencent.tdm.qimei.idsource;

import com.tencent.tdm.qimei.callback.ResultListener;

public final class TaskHolder {
    public final ResultListener listener;
    public final ProviderState owner;

    public TaskHolder(ProviderState owner, ResultListener listener) {
        this.owner = owner;
        this.listener = listener;
    }
}
