package com.pelronix.entrylite;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Test-side shadow of OpenPlatformMgr's native send: records each message sent to the SDK. */
@Implements(OpenPlatformMgr.class)
public class ShadowOpenPlatformMgr {
    public static final List<String> sent = Collections.synchronizedList(new ArrayList<String>());

    @Implementation
    protected static void nativeSendMessage(String message) {
        sent.add(message);
    }
}
