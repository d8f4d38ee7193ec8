package com.syrotro.gcloud.msdk.pelronix.xg.push;

import android.content.Context;

import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

/**
 * The XG push callbacks MSDKXGPushReceiver forwards; method names match
 * MSDKXGPushMsgCache.XGReceiverMethod, which replays cached callbacks by name.
 */
public interface IMSDKXGPushReceiverInterface {
    void onRegisterResult(Context context, int errorCode, XGPushRegisterResult result);

    void onUnregisterResult(Context context, int errorCode);

    void onSetTagResult(Context context, int errorCode, String tagName);

    void onQueryTagsResult(Context context, int errorCode, String data, String operateName);

    void onDeleteTagResult(Context context, int errorCode, String tagName);

    void onSetAccountResult(Context context, int errorCode, String account);

    void onDeleteAccountResult(Context context, int errorCode, String account);

    void onSetAttributeResult(Context context, int errorCode, String attribute);

    void onDeleteAttributeResult(Context context, int errorCode, String attribute);

    void onTextMessage(Context context, XGPushTextMessage message);

    void onNotificationClickedResult(Context context, XGPushClickedResult result);

    void onNotificationShowedResult(Context context, XGPushShowedResult result);
}
