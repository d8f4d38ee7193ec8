package com.pelronix;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Test-side shadow of PxNative's listener natives: records each listener call the script engine
 * receives, and answers its nativeListenerResult* reads with the value the script returned (set by
 * the test as the script's answer).
 */
@Implements(PxNative.class)
public class ShadowPxNative {
    public static final List<String> invoked = Collections.synchronizedList(new ArrayList<String>());
    public static volatile Object answer;

    @Implementation
    protected static void nativeListenerInvoke(String strEvent, String strSource, int nType, String strArgsType, Object[] aIn, Object[] aOut, int nArgc) {
        invoked.add(strEvent + " " + strSource + " " + nType + " " + strArgsType + " "
                + Arrays.asList(aIn).subList(0, nArgc) + " " + Arrays.asList(aOut).subList(0, nArgc));
    }

    @Implementation
    protected static double nativeListenerResultNumber() {
        return ((Number) answer).doubleValue();
    }

    @Implementation
    protected static String nativeListenerResultString() {
        return (String) answer;
    }

    @Implementation
    protected static boolean nativeListenerResultBoolean() {
        return (Boolean) answer;
    }

    @Implementation
    protected static Object nativeListenerResultObject() {
        return answer;
    }
}
