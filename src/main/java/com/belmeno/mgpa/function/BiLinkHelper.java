/*
 * Exposes the biLinkOpen switch from AppConfigHolder and returns whatever ConfigLoader.load()
 * produces, with no caching of its own.
 */
package com.belmeno.mgpa.function;

import com.belmeno.mgpa.gradish.ConfigLoader;
import com.belmeno.mgpa.gradish.AppConfigHolder;

import org.json.JSONObject;

public class BiLinkHelper {

    public static boolean isFuncOpen() {
        return AppConfigHolder.getInstance().switchConfig.biLinkOpen;
    }

    public static JSONObject getConfig() {
        return ConfigLoader.load();
    }
}
