/*
 * Carries a location plugin result over MSDKRet's status fields: longitude and latitude as
 * doubles, plus seqID, cells, wifis and attribute as strings. The constructors only forward to the
 * matching MSDKRet constructor (an int code, or JSON as an object or a string), or leave every
 * field at its default.
 */
package com.syrotro.gcloud.msdk.api.lbs;

import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.tools.json.JsonProp;

import org.json.JSONException;
import org.json.JSONObject;

public class MSDKLBSLocationPluginInfo extends MSDKRet
{
    @JsonProp("longitude")
    public double longitude;

    @JsonProp("latitude")
    public double latitude;

    @JsonProp("seqID")
    public String seqID;

    @JsonProp("cells")
    public String cells;

    @JsonProp("wifis")
    public String wifis;

    @JsonProp("attribute")
    public String attribute;

    public MSDKLBSLocationPluginInfo() {

    }

    /**
     * Forwards the int to MSDKRet(int); none of this class's own fields are set here.
     */
    public MSDKLBSLocationPluginInfo(int code) {
        super(code);
    }

    public MSDKLBSLocationPluginInfo(JSONObject jsonObj) throws JSONException {
        super(jsonObj);
    }

    public MSDKLBSLocationPluginInfo(String jsonStr) throws JSONException {
        super(jsonStr);
    }

    @Override
    public String toString() {
        // The printed label is MSDKLBSLocationPluginRet rather than the class name, so log
        // searches should use that label; attribute is left out of the output.
        return "MSDKLBSLocationPluginRet{" +
                "longitude=" + longitude +
                ", latitude='" + latitude + '\'' +
                ", methodNameID=" + methodNameID +
                ", retCode=" + retCode +
                ", retMsg='" + retMsg + '\'' +
                ", thirdCode=" + thirdCode +
                ", thirdMsg='" + thirdMsg + '\'' +
                ", extraJson='" + extraJson + '\'' +
                ", seqID='" + seqID + '\'' +
                ", cells='" + cells + '\'' +
                ", wifis='" + wifis + '\'' +
                '}';
    }
}
