package com.syrotro.gcloud.msdk.api.tools;

import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKPIXINI;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native core's MSDKTools.getConfig(key, default), registered for every run in
 * robolectric.properties: the core answers from the config file the app ships, so this answers the
 * assets/MSDKConfig.ini value through the project's own INI reader, or the given default.
 */
@Implements(MSDKTools.class)
public class ShadowMSDKTools {
    @Implementation
    protected static String getConfig(String key, String defaultValue) {
        return MSDKPIXINI.getValue(key, defaultValue);
    }
}
