package com.syrotro.gcloud.msdk.pelronix.xg.push;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * XG's results reach the manifest's MSDKXGPushReceiver, which hands each to the MSDK interface, or
 * keeps it until the interface is set.
 */
@RunWith(RobolectricTestRunner.class)
public class MSDKXGPushReceiverTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final XGPushRegisterResult registered = new XGPushRegisterResult();
    private final XGPushTextMessage text = new XGPushTextMessage();
    private final XGPushClickedResult clicked = new XGPushClickedResult();
    private final XGPushShowedResult showed = new XGPushShowedResult();
    private final List<String> heard = new ArrayList<>();

    @After
    public void dropInterface() {
        MSDKXGPushReceiver.setIMSDKXGPushReceiverInterface(null);
        MSDKXGPushMsgCache.clear();
    }

    private IMSDKXGPushReceiverInterface recorder() {
        return (IMSDKXGPushReceiverInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IMSDKXGPushReceiverInterface.class}, (proxy, method, args) -> {
                    if (args[0] != context) {
                        throw new AssertionError("context not handed on");
                    }
                    heard.add(method.getName() + Arrays.asList(args).subList(1, args.length));
                    return null;
                });
    }

    private void deliverAll(MSDKXGPushReceiver receiver) {
        receiver.onRegisterResult(context, 0, registered);
        receiver.onUnregisterResult(context, 1);
        receiver.onSetTagResult(context, 0, "vip");
        receiver.onQueryTagsResult(context, 0, "vip,new", "query");
        receiver.onDeleteTagResult(context, 2, "vip");
        receiver.onSetAccountResult(context, 0, "acc");
        receiver.onDeleteAccountResult(context, 0, "acc");
        receiver.onSetAttributeResult(context, 0, "lang");
        receiver.onDeleteAttributeResult(context, 0, null);
        receiver.onTextMessage(context, text);
        receiver.onNotificationClickedResult(context, clicked);
        receiver.onNotificationShowedResult(context, showed);
    }

    private List<String> all() {
        return Arrays.asList("onRegisterResult[0, " + registered + "]", "onUnregisterResult[1]", "onSetTagResult[0, vip]",
                "onQueryTagsResult[0, vip,new, query]", "onDeleteTagResult[2, vip]", "onSetAccountResult[0, acc]",
                "onDeleteAccountResult[0, acc]", "onSetAttributeResult[0, lang]", "onDeleteAttributeResult[0, null]",
                "onTextMessage[" + text + "]", "onNotificationClickedResult[" + clicked + "]",
                "onNotificationShowedResult[" + showed + "]");
    }

    @Test
    public void eachCallbackReachesTheInterfaceSet() {
        MSDKXGPushReceiver.setIMSDKXGPushReceiverInterface(recorder());
        deliverAll(new MSDKXGPushReceiver());
        assertEquals(all(), heard);
    }

    @Test
    public void callbacksBeforeTheInterfaceAreDeliveredOnceWhenItIsSet() {
        deliverAll(new MSDKXGPushReceiver());
        IMSDKXGPushReceiverInterface later = recorder();
        MSDKXGPushReceiver.setIMSDKXGPushReceiverInterface(later);
        assertEquals(all(), heard);

        MSDKXGPushReceiver.setIMSDKXGPushReceiverInterface(later);
        assertEquals("no second delivery", all(), heard);
    }
}
