/*
 * Result of a PxVM call: MSDKRet plus the request id and the raw message from the module's
 * listener. Every constructor forwards to the matching MSDKRet overload. MSDKPxVM builds these
 * through the (methodNameID, retCode, thirdCode, thirdMsg) form with id 1511.
 */
package com.syrotro.gcloud.msdk.api.pxvm;

import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.tools.json.JsonProp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * PxVM 功能返回对象
 */
public class MSDKPxVMRet extends MSDKRet {
    /**
     * Copied from the listener's first argument, or -1 when that argument was null.
     */
    @JsonProp("requestId")
    public int requestId;

    /**
     * The raw listener message, or "" when it was null.
     */
    @JsonProp("message")
    public String message;

    /**
     * Leaves requestId at 0 and message null.
     */
    public MSDKPxVMRet() {

    }

    public MSDKPxVMRet(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
    }

    public MSDKPxVMRet(String json) throws JSONException {
        super(json);
    }

    public MSDKPxVMRet(int methodNameID,int retCode) {
        super(methodNameID, retCode);
    }

    public MSDKPxVMRet(int methodNameID, int retCode, int thirdCode, String thirdMsg) {
        super(methodNameID, retCode, thirdCode, thirdMsg);
    }

    public MSDKPxVMRet(int methodNameID, int retCode, int thirdCode) {
        super(methodNameID, retCode, thirdCode);
    }

    public MSDKPxVMRet(int methodNameID, int retCode, String retMsg, int thirdCode, String thirdMsg) {
        super(methodNameID, retCode, retMsg, thirdCode, thirdMsg);
    }

    /**
     * Prints requestId inside quotes although it is an int, along with message and thirdMsg;
     * retCode and thirdCode are not shown.
     */
    @Override
    public String toString() {
        return "MSDKPxVMRet{" +
                "requestId='" + requestId + '\'' +
                ", message='" + message + '\'' +
                ", thirdMsg='" + thirdMsg + '\'' +
                '}';
    }
}
