package com.tencent.gcloud.gpm.jni;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Test-side shadow of GPMNativeHelper natives: records each control value and traffic sample posted to libGPM. */
@Implements(GPMNativeHelper.class)
public class ShadowGPMNativeHelper {
    public static final List<String> remoteValues = Collections.synchronizedList(new ArrayList<String>());

    @Implementation
    protected static void postRemoteValue(String require, int expect) {
        remoteValues.add(require + " " + expect);
    }

    public static final List<String> netTraffic = Collections.synchronizedList(new ArrayList<String>());

    @Implementation
    protected static void postNetTraffic(int netType, long connectedNum, long disconnectedNum, long subGameTrafficBytes, long realTraffic) {
        netTraffic.add("postNetTraffic " + netType);
    }
}
