/*
 * Holds a longitude and latitude pair over MSDKRet's status fields. Unlike the other location
 * results, it has no JSON constructors; instances are built from a code, or from a method id with
 * a result code and an optional third-party code, all forwarded to MSDKRet.
 */
package com.syrotro.gcloud.msdk.api.lbs;

import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.tools.json.JsonProp;

/**
* 位置信息
 */
public class MSDKLBSLocationRet extends MSDKRet{
    @JsonProp("longitude")
    public double longitude;

    @JsonProp("latitude")
    public double latitude;

    public MSDKLBSLocationRet() {
    }

    public MSDKLBSLocationRet(int code) {
        super(code);
    }

    /**
     * Forwards both ids to MSDKRet; longitude and latitude stay at 0.0 until assigned.
     */
    public MSDKLBSLocationRet(int methodNameID, int retCode) {
        super(methodNameID, retCode);
    }

    public MSDKLBSLocationRet(int methodNameID, int retCode, int thirdCode) {
        super(methodNameID, retCode, thirdCode);
    }

    @Override
    public String toString() {
        // The output has no class label, only the braces, and omits methodNameID.
        return "{" +
                "longitude='" + longitude + '\'' +
                ", latitude='" + latitude + '\'' +
                ", retCode='" + retCode + '\'' +
                ", retMsg='" + retMsg + '\'' +
                ", thirdCode='" + thirdCode + '\'' +
                ", thirdMsg='" + thirdMsg + '\'' +
                ", extraJson='" + extraJson + '\'' +
                '}';
    }
}
