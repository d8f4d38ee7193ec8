/*
 * Callback pair: one method receives group result data, the other receives group member results.
 */
package com.syrotro.gcloud.msdk.api.group;

public interface MSDKGroupObserver {
  public void onLoadGroupData(MSDKGroupRet msdkGroupRet);
  public void onGroupMember(MSDKGroupMemberRet msdkGroupMemberRet);
}
