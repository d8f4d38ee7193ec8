package com.tencent.tdm.qimei.util;

public abstract class ExpiryChecker {
    /**
     * True once more than the given hours have passed since the time (ms since the epoch).
     */
    public static boolean isExpired(long time, long hours) {
        return System.currentTimeMillis() - time > hours * 3600000L;
    }
}
