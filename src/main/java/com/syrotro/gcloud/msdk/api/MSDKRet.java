package com.syrotro.gcloud.msdk.api;

import com.syrotro.gcloud.msdk.pelronix.core.tools.IT;
import com.syrotro.gcloud.msdk.tools.json.JsonProp;
import com.syrotro.gcloud.msdk.tools.json.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Common result of an MSDK call: the method it answers, MSDK's code and message and the third
 * party's code and message. Constructors given a code without a message look the message up with
 * IT.getRetMsg.
 */
public class MSDKRet extends JsonSerializable {

    @JsonProp("methodNameID")
    public int methodNameID;

    @JsonProp("retCode")
    public int retCode;

    @JsonProp("retMsg")
    public String retMsg;

    @JsonProp("thirdCode")
    public int thirdCode;

    @JsonProp("thirdMsg")
    public String thirdMsg;

    @JsonProp("extraJson")
    public String extraJson;

    public MSDKRet() {
    }

    public MSDKRet(int retCode) {
        this.retCode = retCode;
        this.retMsg = IT.getRetMsg(retCode);
    }

    public MSDKRet(int methodNameID, int retCode) {
        this(retCode);
        this.methodNameID = methodNameID;
    }

    public MSDKRet(int methodNameID, int retCode, int thirdCode) {
        this(methodNameID, retCode);
        this.thirdCode = thirdCode;
    }

    public MSDKRet(int methodNameID, int retCode, int thirdCode, String thirdMsg) {
        this(methodNameID, retCode, thirdCode);
        this.thirdMsg = thirdMsg;
    }

    public MSDKRet(int methodNameID, int retCode, String retMsg, int thirdCode, String thirdMsg) {
        this.methodNameID = methodNameID;
        this.retCode = retCode;
        this.retMsg = retMsg;
        this.thirdCode = thirdCode;
        this.thirdMsg = thirdMsg;
    }

    public MSDKRet(int retCode, int thirdCode, String thirdMsg) {
        this(retCode);
        this.thirdCode = thirdCode;
        this.thirdMsg = thirdMsg;
    }

    public MSDKRet(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
    }

    public MSDKRet(String jsonStr) throws JSONException {
        super(jsonStr);
    }

    @Override
    public String toString() {
        return "MSDKRet{" +
                "methodNameID=" + methodNameID +
                ", retCode=" + retCode +
                ", retMsg='" + retMsg + '\'' +
                ", thirdCode=" + thirdCode +
                ", thirdMsg='" + thirdMsg + '\'' +
                ", extraJson='" + extraJson + '\'' +
                '}';
    }
}
