package com.tencent.oaid2;

/**
 * Keeps the ids that a vendor's OAID source reports. The source gets this manager in init and
 * answers through callbackOaid, usually from another thread; oaid stays null until it answers.
 */
public class VendorManager {
    public volatile boolean supported;
    public volatile String oaid;
    public volatile String vaid;
    public volatile boolean limited;

    public void callbackOaid(boolean supported, String oaid, String vaid, boolean limited) {
        this.supported = supported;
        this.vaid = vaid;
        this.limited = limited;
        this.oaid = oaid;
    }
}
