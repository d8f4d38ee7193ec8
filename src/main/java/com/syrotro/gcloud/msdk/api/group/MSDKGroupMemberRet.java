/*
 * Group-member result that adds extra JSON, the member openIDs as one String, and a count to
 * MSDKRet's result fields. The constructors only forward to MSDKRet.
 */
package com.syrotro.gcloud.msdk.api.group;

import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.tools.json.JsonProp;

import org.json.JSONException;
import org.json.JSONObject;

public class MSDKGroupMemberRet extends MSDKRet {
  @JsonProp(("extraJson"))
  public String extraJson;
  @JsonProp(("openIDs"))
  public String openIDs;
  @JsonProp(("count"))
  public int count;

  public MSDKGroupMemberRet() {
  }

  public MSDKGroupMemberRet(JSONObject jsonObj) throws JSONException {
    super(jsonObj);
  }

  public MSDKGroupMemberRet(String jsonStr) throws JSONException {
    super(jsonStr);
  }
}
