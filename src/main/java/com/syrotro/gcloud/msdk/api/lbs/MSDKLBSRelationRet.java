/*
 * Returns a list of people, each an MSDKLBSPersonInfo, together with an isLost string, over
 * MSDKRet's status fields. The eight constructors mirror MSDKRet overloads one for one: a bare
 * code, a method id with result codes and optional messages, a result code with third-party
 * details, or JSON as an object or a string.
 */
package com.syrotro.gcloud.msdk.api.lbs;

import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.tools.json.JsonList;
import com.syrotro.gcloud.msdk.tools.json.JsonProp;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MSDKLBSRelationRet extends MSDKRet{
    @JsonList("MSDKLBSPersonInfo")
    @JsonProp("personList")
    public ArrayList<MSDKLBSPersonInfo> personList;

    /**
     * Kept as a string, not a boolean.
     */
    @JsonProp("isLost")
    public String isLost;

    public MSDKLBSRelationRet() {
    }

    public MSDKLBSRelationRet(int code) {
        super(code);
    }

    public MSDKLBSRelationRet(int methodNameID, int retCode) {
        super(methodNameID, retCode);
    }

    public MSDKLBSRelationRet(JSONObject jsonObj) throws JSONException {
        super(jsonObj);
    }

    public MSDKLBSRelationRet(String jsonStr) throws JSONException {
        super(jsonStr);
    }

    public MSDKLBSRelationRet(int methodNameID, int retCode, int thirdCode, String thirdMsg) {
        super(methodNameID, retCode, thirdCode, thirdMsg);
    }

    public MSDKLBSRelationRet(int methodNameID, int retCode, String retMsg, int thirdCode, String thirdMsg) {
        super(methodNameID, retCode, retMsg, thirdCode, thirdMsg);
    }

    public MSDKLBSRelationRet(int methodNameID, int retCode, int thirdCode) {
        super(methodNameID, retCode, thirdCode);
    }

    /**
     * Takes no method id; only the result code, third-party code and third-party message go to
     * MSDKRet.
     */
    public MSDKLBSRelationRet(int retCode, int thirdCode, String thirdMsg) {
        super(retCode, thirdCode, thirdMsg);
    }

    @Override
    public String toString() {
        // personList is printed through ArrayList.toString, which calls each
        // MSDKLBSPersonInfo.toString in list order; a null list prints as "null".
        return "MSDKLBSRelationRet{" +
                "is_lost=" + isLost + '\'' +
                ", personList=" + this.personList +
                ", retCode=" + retCode +
                ", retMsg='" + retMsg + '\'' +
                ", thirdCode=" + thirdCode +
                ", thirdMsg='" + thirdMsg + '\'' +
                ", extraJson='" + extraJson + '\'' +
                '}';
    }
}
