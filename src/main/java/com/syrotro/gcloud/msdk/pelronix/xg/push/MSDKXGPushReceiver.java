/*
 * Receives XG push callbacks through XGPushBaseReceiver and forwards each one to a static
 * IMSDKXGPushReceiverInterface. While no interface is set, each callback is instead queued in
 * MSDKXGPushMsgCache. Setting a non-null interface replays the queue in arrival order. Every
 * override follows the same pattern: it passes the enum constant with the callback's own name and
 * the arguments in the interface's parameter order, so that the name and type matching during
 * replay finds the right method.
 */
package com.syrotro.gcloud.msdk.pelronix.xg.push;

import android.content.Context;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

public class MSDKXGPushReceiver extends XGPushBaseReceiver{
    /**
     * This field is static, so it is shared by every instance of this receiver. While it is null,
     * callbacks are queued instead of delivered.
     */
    private static IMSDKXGPushReceiverInterface msdkXGPushReceiverInterface = null;

    public static void setIMSDKXGPushReceiverInterface(IMSDKXGPushReceiverInterface receiverInterface) {
        // The field is set before the replay, so callbacks that arrive from now on go straight to
        // the interface while execute drains the older ones. Passing null stops forwarding, and
        // later callbacks queue again, but the cache is not cleared.
        msdkXGPushReceiverInterface = receiverInterface;
        if (receiverInterface != null) {
            MSDKXGPushMsgCache.execute(receiverInterface);
        }
    }

    @Override
    public void onRegisterResult(Context context, int i, XGPushRegisterResult xgPushRegisterResult) {
        if (msdkXGPushReceiverInterface != null) {
            msdkXGPushReceiverInterface.onRegisterResult(context, i, xgPushRegisterResult);
        } else {
            // The int result code is boxed to Integer here, which matches the int-to-Integer
            // mapping that execute applies during its type check.
            MSDKXGPushMsgCache.push(new MSDKXGPushMsgCache.XGPushMsg(MSDKXGPushMsgCache.XGReceiverMethod.onRegisterResult,
                    context, i, xgPushRegisterResult));
        }
    }

    @Override
    public void onUnregisterResult(Context context, int i) {
        if (msdkXGPushReceiverInterface != null) {
            msdkXGPushReceiverInterface.onUnregisterResult(context, i);
        } else {
            // This is the only callback with just a context and a code, which fits the count of 2
            // given to onUnregisterResult.
            MSDKXGPushMsgCache.push(new MSDKXGPushMsgCache.XGPushMsg(MSDKXGPushMsgCache.XGReceiverMethod.onUnregisterResult,
                    context, i));
        }
    }

    @Override
    public void onSetTagResult(Context context, int i, String s) {
        if (msdkXGPushReceiverInterface != null) {
            msdkXGPushReceiverInterface.onSetTagResult(context, i, s);
        } else {
            MSDKXGPushMsgCache.push(new MSDKXGPushMsgCache.XGPushMsg(MSDKXGPushMsgCache.XGReceiverMethod.onSetTagResult,
                    context, i, s));
        }
    }

    @Override
    public void onQueryTagsResult(Context context, int i, String s, String s1) {
        if (msdkXGPushReceiverInterface != null) {
            msdkXGPushReceiverInterface.onQueryTagsResult(context, i, s, s1);
        } else {
            // Four arguments are stored, and the replay checks both strings against the interface
            // method's two String parameters.
            MSDKXGPushMsgCache.push(new MSDKXGPushMsgCache.XGPushMsg(MSDKXGPushMsgCache.XGReceiverMethod.onQueryTagsResult,
                    context, i, s, s1));
        }
    }

    @Override
    public void onDeleteTagResult(Context context, int i, String s) {
        if (msdkXGPushReceiverInterface != null) {
            msdkXGPushReceiverInterface.onDeleteTagResult(context, i, s);
        } else {
            MSDKXGPushMsgCache.push(new MSDKXGPushMsgCache.XGPushMsg(MSDKXGPushMsgCache.XGReceiverMethod.onDeleteTagResult,
                    context, i, s));
        }
    }

    @Override
    public void onSetAccountResult(Context context, int i, String s) {
        if (msdkXGPushReceiverInterface != null) {
            msdkXGPushReceiverInterface.onSetAccountResult(context, i, s);
        } else {
            MSDKXGPushMsgCache.push(new MSDKXGPushMsgCache.XGPushMsg(MSDKXGPushMsgCache.XGReceiverMethod.onSetAccountResult,
                    context, i, s));
        }
    }

    @Override
    public void onDeleteAccountResult(Context context, int i, String s) {
        if (msdkXGPushReceiverInterface != null) {
            msdkXGPushReceiverInterface.onDeleteAccountResult(context, i, s);
        } else {
            MSDKXGPushMsgCache.push(new MSDKXGPushMsgCache.XGPushMsg(MSDKXGPushMsgCache.XGReceiverMethod.onDeleteAccountResult,
                    context, i, s));
        }
    }

    @Override
    public void onSetAttributeResult(Context context, int i, String s) {
        if (msdkXGPushReceiverInterface != null) {
            msdkXGPushReceiverInterface.onSetAttributeResult(context, i, s);
        } else {
            MSDKXGPushMsgCache.push(new MSDKXGPushMsgCache.XGPushMsg(MSDKXGPushMsgCache.XGReceiverMethod.onSetAttributeResult,
                    context, i, s));
        }
    }

    @Override
    public void onDeleteAttributeResult(Context context, int i, String s) {
        if (msdkXGPushReceiverInterface != null) {
            msdkXGPushReceiverInterface.onDeleteAttributeResult(context, i, s);
        } else {
            MSDKXGPushMsgCache.push(new MSDKXGPushMsgCache.XGPushMsg(MSDKXGPushMsgCache.XGReceiverMethod.onDeleteAttributeResult,
                    context, i, s));
        }
    }

    @Override
    public void onTextMessage(Context context, XGPushTextMessage xgPushTextMessage) {
        if (msdkXGPushReceiverInterface != null) {
            msdkXGPushReceiverInterface.onTextMessage(context, xgPushTextMessage);
        } else {
            // The queued message holds the Context and the message object by reference until
            // execute delivers them or clear drops them.
            MSDKXGPushMsgCache.push(new MSDKXGPushMsgCache.XGPushMsg(MSDKXGPushMsgCache.XGReceiverMethod.onTextMessage,
                    context, xgPushTextMessage));
        }
    }

    @Override
    public void onNotificationClickedResult(Context context, XGPushClickedResult xgPushClickedResult) {
        if (msdkXGPushReceiverInterface != null) {
            msdkXGPushReceiverInterface.onNotificationClickedResult(context, xgPushClickedResult);
        } else {
            MSDKXGPushMsgCache.push(new MSDKXGPushMsgCache.XGPushMsg(MSDKXGPushMsgCache.XGReceiverMethod.onNotificationClickedResult,
                    context, xgPushClickedResult));
        }
    }

    @Override
    public void onNotificationShowedResult(Context context, XGPushShowedResult xgPushShowedResult) {
        if (msdkXGPushReceiverInterface != null) {
            msdkXGPushReceiverInterface.onNotificationShowedResult(context, xgPushShowedResult);
        } else {
            // Like the other callbacks, a showed-notification event that arrives before an
            // interface is set is delivered only when setIMSDKXGPushReceiverInterface is later
            // called with a non-null value.
            MSDKXGPushMsgCache.push(new MSDKXGPushMsgCache.XGPushMsg(MSDKXGPushMsgCache.XGReceiverMethod.onNotificationShowedResult,
                    context, xgPushShowedResult));
        }
    }
}
