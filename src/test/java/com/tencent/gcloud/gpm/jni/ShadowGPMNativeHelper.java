package com.tencent.gcloud.gpm.jni;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Test-side shadow of GPMNativeHelper.postRemoteValue: records each control value posted to libGPM. */
@Implements(GPMNativeHelper.class)
public class ShadowGPMNativeHelper {
    public static final List<String> remoteValues = Collections.synchronizedList(new ArrayList<String>());

    @Implementation
    protected static void postRemoteValue(String require, int expect) {
        remoteValues.add(require + " " + expect);
    }
}
