package com.minomex.tdm;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Test-side shadow of MinoMex's native report methods: records each event and binary that reaches
 * the native reporter, one line a report ("reportEvent 3 login {channel=WeChat}").
 */
@Implements(MinoMex.class)
public class ShadowMinoMex {
    public static final List<String> reports = Collections.synchronizedList(new ArrayList<String>());

    @Implementation
    protected void reportEvent(int srcID, String eventName, Map<String, String> eventInfo) {
        reports.add("reportEvent " + srcID + " " + eventName + " " + new TreeMap<>(eventInfo));
    }

    @Implementation
    protected void reportBinary(int srcID, String eventName, byte[] data, int len) {
        reports.add("reportBinary " + srcID + " " + eventName + " " + new String(data, 0, len) + " " + len);
    }
}
