/*
 * Holds the result of a tools callback, adding a link field mapped to the "link" JSON property to
 * what MSDKRet carries.
 */
package com.syrotro.gcloud.msdk.api.tools;

import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.tools.json.JsonProp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工具相关回调的数据
 */
public class MSDKToolsRet extends MSDKRet {
    @JsonProp("link")
    public String link;

    public MSDKToolsRet() {
        super();
    }

    public MSDKToolsRet(final JSONObject jsonObj) throws JSONException {
        super(jsonObj);
    }

    /**
     * Unlike the other constructors, this one ignores flag and parses nothing, so link stays null.
     */
    public MSDKToolsRet(int flag) {
    }

    public MSDKToolsRet(final String jsonText) throws JSONException {
        super(jsonText);
    }

    @Override
    public String toString() {
        return "MSDKToolsRet{" + "link=" + link + "}";
    }
}
