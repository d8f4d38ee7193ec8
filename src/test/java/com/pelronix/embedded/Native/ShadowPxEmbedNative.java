package com.pelronix.embedded.Native;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Test-side shadow of PxEmbedNative's native methods: it hands out view and VM ids as the engine
 * library does and records what the Java side hands down, one line a call ("VMDoFile 1001 asset://x").
 */
@Implements(PxEmbedNative.class)
public class ShadowPxEmbedNative {
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    private static final AtomicInteger lastId = new AtomicInteger(1000);

    /** The calls recorded so far whose line starts with prefix. */
    public static List<String> calls(String prefix) {
        List<String> out = new ArrayList<>();
        synchronized (calls) {
            for (String call : calls) {
                if (call.startsWith(prefix)) {
                    out.add(call);
                }
            }
        }
        return out;
    }

    @Implementation
    protected static int nativeVMCreate(boolean isAutoRun, boolean isPortrait, int nCodeType) {
        int id = lastId.incrementAndGet();
        calls.add("VMCreate " + id);
        return id;
    }

    @Implementation
    protected static int nativeVMDoFile(int nVMId, String szFileName, int nType) {
        calls.add("VMDoFile " + nVMId + " " + szFileName);
        return 0;
    }

    @Implementation
    protected static String nativeVMSendMessage(int nVMId, String messageId, int wParam, int lParam) {
        calls.add("VMSendMessage " + nVMId + " " + messageId);
        return "";
    }

    @Implementation
    protected static int nativeViewCreate(Object surface, int nWidth, int nHeight, float nDensity, boolean bEnableNPOT) {
        int id = lastId.incrementAndGet();
        calls.add("ViewCreate " + id);
        return id;
    }

    @Implementation
    protected static int nativeViewLoadUrl(int nViewId, String url) {
        calls.add("ViewLoadUrl " + nViewId + " " + url);
        return 0;
    }

    @Implementation
    protected static int nativeViewUpdateSize(int nViewId, int l, int t) {
        calls.add("ViewUpdateSize " + nViewId + " " + l + " " + t);
        return 0;
    }

    @Implementation
    protected static boolean nativeViewMouseEvent(int nViewId, int nEvent, int x, int y, int nButton, int nAction, boolean bInEnd) {
        calls.add("ViewMouseEvent " + nViewId + " " + nEvent + " " + x + " " + y + " " + nButton + " " + nAction + " " + bInEnd);
        return true;
    }

    @Implementation
    protected static int nativeViewKeyBoardInput(int nViewId, String text, boolean bInEnd, boolean bPressed, boolean b3) {
        calls.add("ViewKeyBoardInput " + nViewId + " " + text + " " + bInEnd);
        return 0;
    }

    @Implementation
    protected static int nativeViewDestroy(int nViewId) {
        calls.add("ViewDestroy " + nViewId);
        return 0;
    }

    @Implementation
    protected static void nativeFontRegister(int nRegFontIndex, int nViewId, boolean bFlag) {
        calls.add("FontRegister " + nRegFontIndex + " " + nViewId + " " + bFlag);
    }
}
