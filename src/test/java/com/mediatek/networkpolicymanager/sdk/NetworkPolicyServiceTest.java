package com.mediatek.networkpolicymanager.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

import com.mediatek.networkpolicymanager.sdk.booster.BoosterInfo;
import com.mediatek.networkpolicymanager.sdk.fastswitch.FastSwitchHelper;
import com.mediatek.networkpolicymanager.sdk.fastswitch.FastSwitchInfo;
import com.mediatek.networkpolicymanager.sdk.fastswitch.FastSwitchListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The client's Proxy talks to a service Stub through real parcels in this process, and the service
 * calls the client's listeners back through their binders.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkPolicyServiceTest {

    /** The MediaTek system service, answering as the device would. */
    private static class PolicyService extends INetworkPolicyService.Stub {
        final List<String> received = new ArrayList<>();
        FastSwitchListener listener;

        @Override
        public int versionSupported(String packageName) {
            received.add("version " + packageName);
            return 2;
        }

        @Override
        public boolean configBoosterInfo(BoosterInfo boosterInfo) {
            received.add("booster " + (boosterInfo == null ? null : boosterInfo.group));
            return boosterInfo != null;
        }

        @Override
        public void addFastSwitchListener(FastSwitchListener listener, Bundle listenerParams) {
            this.listener = listener;
            received.add("listener " + listenerParams.getString("app"));
        }

        @Override
        public void configFastSwitchInfo(FastSwitchInfo fastSwitchInfo) {
            received.add("fastswitch " + (fastSwitchInfo == null ? null : fastSwitchInfo.group));
        }

        @Override
        public int configFastSwitchInfoWithIntResult(FastSwitchInfo fastSwitchInfo) {
            return fastSwitchInfo.group * 10;
        }
    }

    private static FastSwitchInfo fastSwitch(int group) {
        FastSwitchInfo info = new FastSwitchInfo();
        info.group = group;
        return info;
    }

    @Test
    public void proxyCallsReachTheServiceAndTheListenerHearsBack() throws Exception {
        PolicyService service = new PolicyService();
        INetworkPolicyService client = new INetworkPolicyService.Stub.Proxy(service);
        BoosterInfo booster = new BoosterInfo();
        booster.group = 7;
        List<Integer> notified = new ArrayList<>();
        FastSwitchListener.FastSwitchListenerStub listener = new FastSwitchListener.FastSwitchListenerStub() {
            @Override
            public void onFastSwitchInfoNotify(FastSwitchInfo info) {
                notified.add(info.group);
            }

            @Override
            public void onNativeFastSwitchServiceDied() {
                notified.add(-1);
            }
        };
        Bundle params = new Bundle();
        params.putString("app", "com.tencent.pocket");

        assertEquals(2, client.versionSupported("com.tencent.pocket"));
        assertTrue(client.configBoosterInfo(booster));
        assertFalse(client.configBoosterInfo(null));
        client.configFastSwitchInfo(fastSwitch(3));
        assertEquals(50, client.configFastSwitchInfoWithIntResult(fastSwitch(5)));
        client.addFastSwitchListener(listener, params);
        assertEquals(List.of("version com.tencent.pocket", "booster 7", "booster null", "fastswitch 3",
                "listener com.tencent.pocket"), service.received);
        assertSame(listener, service.listener);

        // The service's notification, as its side of the connection writes it.
        IBinder back = service.listener.asBinder();
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken("com.mediatek.networkpolicymanager.fastswitch.IFastSwitchListener");
        data.writeInt(1);
        fastSwitch(9).writeToParcel(data, 0);
        back.transact(1, data, null, IBinder.FLAG_ONEWAY);
        data.recycle();
        data = Parcel.obtain();
        data.writeInterfaceToken("com.mediatek.networkpolicymanager.fastswitch.IFastSwitchListener");
        back.transact(2, data, null, IBinder.FLAG_ONEWAY);
        data.recycle();
        assertEquals(List.of(9, -1), notified);
    }

    @Test
    public void monitorEventsReachTheListenerThroughItsProxy() throws Exception {
        List<String> heard = new ArrayList<>();
        INOSListener.Stub listener = new INOSListener.Stub() {
            @Override
            public void onMonitorStateChanged(int monitorId, int state, Bundle monitorInfo) {
                heard.add("state " + monitorId + " " + state + " " + monitorInfo.getInt("rtt"));
            }

            @Override
            public void onMonitorSensitivityChanged(int monitorId, int state, Bundle monitorInfo) {
                heard.add("sensitivity " + monitorId + " " + state + " " + monitorInfo);
            }

            @Override
            public void onMonitorLocalLinkQualityAlarm(int monitorId, int state, Bundle monitorInfo) {
                heard.add("local " + monitorId + " " + state);
            }

            @Override
            public void onMonitorFullLinkQualityAlarm(int monitorId, int state, Bundle monitorInfo) {
                heard.add("full " + monitorId + " " + state);
            }

            @Override
            public void onListenerStateChanged(boolean state, Bundle listenerInfo) {
                heard.add("listener " + state + " " + listenerInfo);
            }

            @Override
            public void onServiceDie() {
                heard.add("died");
            }
        };
        INOSListener service = new INOSListener.Stub.Proxy(listener);
        Bundle info = new Bundle();
        info.putInt("rtt", 42);

        service.onMonitorStateChanged(1, INOSListener.MONITOR_STATE_RUNNING, info);
        service.onMonitorSensitivityChanged(1, INOSListener.SENSITIVITY_LEVEL_HIGH, null);
        service.onMonitorLocalLinkQualityAlarm(2, INOSListener.LINKQUALITY_LEVEL_POOR, info);
        service.onMonitorFullLinkQualityAlarm(3, INOSListener.LINKQUALITY_LEVEL_GREAT, info);
        service.onListenerStateChanged(true, null);
        service.onServiceDie();

        assertEquals(List.of("state 1 3 42", "sensitivity 1 4 null", "local 2 3", "full 3 6", "listener true null",
                "died"), heard);
    }

    @Test
    public void fastSwitchGroupsOneToThirtyOneAreValid() {
        assertTrue(FastSwitchHelper.validateFastSwitchInfo(fastSwitch(1), null));
        assertTrue(FastSwitchHelper.validateFastSwitchInfo(fastSwitch(31), null));
        assertFalse(FastSwitchHelper.validateFastSwitchInfo(fastSwitch(0), null));
        assertFalse(FastSwitchHelper.validateFastSwitchInfo(fastSwitch(32), null));
        assertFalse(FastSwitchHelper.validateFastSwitchInfo(null, null));
    }
}
