// Stand-in for the ad SDK (outside code): stat events, kept in memory (their ids in order); nothing is sent.
package com.qq.e.comm.plugin.stat;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StatTracer {
    private static final List<Integer> TRACKED = new CopyOnWriteArrayList<>();

    private StatTracer() {
    }

    public static void trackEvent(int eventId, int value, StatEvent event, StatContext context) {
        TRACKED.add(eventId);
    }

    public static List<Integer> getTrackedEvents() {
        return TRACKED;
    }
}
