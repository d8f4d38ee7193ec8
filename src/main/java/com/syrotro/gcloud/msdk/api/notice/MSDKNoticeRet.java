/*
 * Result of a notice request: MSDKRet's codes and messages plus the request id and a list of
 * MSDKNoticeInfo, whose element class is named in the JsonList. Its constructors forward to the
 * matching MSDKRet overloads.
 */
package com.syrotro.gcloud.msdk.api.notice;

import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.tools.json.JsonList;
import com.syrotro.gcloud.msdk.tools.json.JsonProp;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MSDKNoticeRet extends MSDKRet {
    // 此请求的reqID
    @JsonProp("reqID")
    public String reqID;

    // 公告列表
    @JsonList("MSDKNoticeInfo")
    @JsonProp("noticeInfoList")
    public ArrayList<MSDKNoticeInfo> noticeInfoList;

    /**
     * Runs MSDKRet's no-arg constructor implicitly; reqID and noticeInfoList stay null.
     */
    public MSDKNoticeRet() {
    }

    /**
     * Passes retCode to MSDKRet, which also sets the matching retMsg; other fields keep their
     * defaults.
     */
    public MSDKNoticeRet(int retCode) {
        super(retCode);
    }

    public MSDKNoticeRet(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
    }

    public MSDKNoticeRet(String string) throws JSONException {
        super(string);
    }

    /**
     * Prints only reqID and the list; the inherited retCode, retMsg and third-party fields are
     * left out.
     */
    @Override
    public String toString() {
        return "MSDKNoticeRet{" +
                "reqID=" + reqID +
                ", noticeInfoList=" + noticeInfoList +
                '}';
    }
}
