package com.belmeno.mgpa.gradish;

/** Locked while VendorMessageSender asks the vendor about the Wi-Fi station, so no second ask starts. */
public class ConnectionGuard {
    private static volatile boolean locked;

    public static boolean isLocked() {
        return locked;
    }

    static void setLocked(boolean lock) {
        locked = lock;
    }
}
