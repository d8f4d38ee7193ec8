package com.belmeno.mgpa.vendor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.ServiceManager;

import com.belmeno.mgpa.vendor.utils.ConfigUtil;
import com.belmeno.mgpa.vendor.utils.GameWatchBridge;
import com.belmeno.mgpa.vendor.utils.IOIfaceService;
import com.belmeno.mgpa.vendor.utils.IVendorService;
import com.belmeno.mgpa.vendor.utils.OifaceService;
import com.belmeno.mgpa.vendor.utils.VendorConfigHolder;
import com.vivo.gamewatch.common.GameWatchManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VendorBridgeManagerTest {
    private static final String TGPA_V1 = "com.tencent.tgpa.SERVER";
    private static final String VENDORSDK_V2 = "com.belmeno.mgpa.VENDORSDK_SERVER";

    private final Application app = RuntimeEnvironment.getApplication();
    private final Events events = new Events();

    /** What the bridge chain tells its caller, in order. */
    static final class Events implements ServerConnectionListener {
        final List<String> list = Collections.synchronizedList(new ArrayList<String>());

        @Override
        public void onConnectSuccess(VendorBridgeType type) {
            list.add("success " + type);
        }

        @Override
        public void onConnectFail() {
            list.add("fail");
        }

        @Override
        public void onConnectionBroken() {
            list.add("broken");
        }

        @Override
        public void onConnectFinished() {
            list.add("finished");
        }

        @Override
        public void onUpdatePhoneInfo(VendorKey key, String value) {
            list.add(key + "=" + value);
        }

        @Override
        public void onUpdatePhoneInfo(String key, String value) {
            list.add("raw " + key + "=" + value);
        }

        /** Waits for the chain's end, then one bind timeout more, so a second end would show. */
        List<String> awaitFinished() throws InterruptedException {
            for (int i = 0; i < 1000 && !list.contains("finished"); i++) {
                idle();
            }
            for (int i = 0; i < 120; i++) {
                idle();
            }
            return list;
        }
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(10);
    }

    /** The phone's TGPA game service: it answers from its state and keeps what the game sends. */
    public static final class TgpaService extends Binder {
        final String descriptor;
        int supportState;
        String strategy = "{\"SupportFunc\":\"[1,3,9]\",\"SupportScene\":\"2,x,4\",\"IsSupport\":1}";
        public final List<String> gameInfo = Collections.synchronizedList(new ArrayList<String>());
        IBinder callback;
        IBinder token;

        public TgpaService(String descriptor, int supportState) {
            this.descriptor = descriptor;
            this.supportState = supportState;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(descriptor);
            reply.writeNoException();
            switch (code) {
                case IVendorService.VendorServiceDescriptor.TRANSACTION_getSupportState:
                    reply.writeInt(supportState);
                    break;
                case IVendorService.VendorServiceDescriptor.TRANSACTION_getSupportStrategy:
                    reply.writeString(strategy);
                    break;
                case IVendorService.VendorServiceDescriptor.TRANSACTION_registerCallback:
                    callback = data.readStrongBinder();
                    break;
                case IVendorService.VendorServiceDescriptor.TRANSACTION_updateGameInfo:
                    gameInfo.add(data.readString());
                    break;
                case IVendorService.VendorServiceDescriptor.TRANSACTION_getSystemData:
                    reply.writeString("key " + data.readInt() + " of " + data.readString());
                    break;
                case IVendorService.VendorServiceDescriptor.TRANSACTION_getInterfaceVersion:
                    reply.writeInt(2);
                    break;
                case IVendorService.VendorServiceDescriptor.TRANSACTION_registerToken:
                    token = data.readStrongBinder();
                    break;
                default:
                    break;
            }
            return true;
        }

        public void push(String type, String value) throws RemoteException {
            Parcel data = Parcel.obtain();
            data.writeInterfaceToken(callback.getInterfaceDescriptor());
            data.writeString(type);
            data.writeString(value);
            callback.transact(IBinder.FIRST_CALL_TRANSACTION, data, null, IBinder.FLAG_ONEWAY);
            data.recycle();
        }
    }

    /** Installs a system service for the action, as the phone's ROM has it. */
    public static void installService(Application app, String action, Binder service) {
        ComponentName component = new ComponentName("com.rom.gameservice", "com.rom.gameservice.GameService");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = component.getPackageName();
        info.serviceInfo.name = component.getClassName();
        info.serviceInfo.applicationInfo = new ApplicationInfo();
        info.serviceInfo.applicationInfo.packageName = component.getPackageName();
        info.serviceInfo.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(action), info);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(action).setComponent(component), component, service);
    }

    private void installPackage(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @After
    public void forgetConnection() {
        ReflectionHelpers.setStaticField(VendorBridgeManager.class, "sAvailableVendorBridge", null);
        VendorConfigHolder.getInstance().strategyInfo = null;
        VendorConfigHolder.getInstance().uniqueId = null;
        ConfigUtil.setVivoGameFlags(null);
        GameWatchBridge.InstanceHolder.instance.listener = null;
        OppoServiceManager.oiface = null;
    }

    @Test
    public void firstAnsweringServiceConnectsOnce() throws Exception {
        TgpaService service = new TgpaService("com.belmeno.mgpa.vendorsdk.v2_0.ITGPAServer", 0);
        installService(app, VENDORSDK_V2, service);

        VendorBridgeManager.checkAvailableVendorBridge(app, events);

        assertEquals(Arrays.asList("success TGPABINDER_INTERNATIONAL", "STRATEGY_SUPPORT=" + service.strategy, "finished"),
                events.awaitFinished());
        assertEquals(VendorBridgeType.TGPABINDER_INTERNATIONAL, VendorBridgeManager.getAvailableVendorBridgeType());
        // the strategy check, sent once the chain has ended
        assertEquals(Collections.singletonList("{\"19\":\"0\"}"), service.gameInfo);
        assertTrue(service.token instanceof Binder);
    }

    @Test
    public void withoutServicesTheChainEndsOnce() throws Exception {
        VendorBridgeManager.checkAvailableVendorBridge(app, events);

        // the four binders time out, the plain socket "resmon" fails
        assertEquals(Arrays.asList("fail", "finished"), events.awaitFinished());
        assertEquals(VendorBridgeType.NONE, VendorBridgeManager.getAvailableVendorBridgeType());
        assertNull(VendorBridgeManager.getSystemData(VendorKey.DEVICE_TEMP, ""));
    }

    @Test
    public void unauthorisedServiceIsPassedOver() throws Exception {
        TgpaService service = new TgpaService("com.tencent.tgpa.v1_0.ITGPAServer", 1);
        installService(app, TGPA_V1, service);

        VendorBridgeManager.checkAvailableVendorBridge(app,
                new ArrayList<>(Arrays.asList(VendorBridgeType.STANDARD_BINDER_V1, VendorBridgeType.SOCKET)), events);

        assertEquals(Arrays.asList("fail", "finished"), events.awaitFinished());
        assertEquals(VendorBridgeType.NONE, VendorBridgeManager.getAvailableVendorBridgeType());
        assertTrue(service.gameInfo.isEmpty());
    }

    @Test
    public void gameDataReachesTheServiceAsJson() throws Exception {
        TgpaService service = new TgpaService("com.tencent.tgpa.v1_0.ITGPAServer", 0);
        installService(app, TGPA_V1, service);
        VendorBridgeManager.checkAvailableVendorBridge(app,
                new ArrayList<>(Collections.singletonList(VendorBridgeType.STANDARD_BINDER_V1)), events);
        events.awaitFinished();
        service.gameInfo.clear();

        VendorBridgeManager.updateGameInfo(GameKey.FPS, "60");
        HashMap<Integer, String> info = new HashMap<>();
        info.put(GameKey.SCENE.getKey(), "3");
        info.put(GameKey.USERS_COUNT.getKey(), "4");
        VendorBridgeManager.updateGameInfoToSSP(info);

        assertEquals(Arrays.asList("{\"1\":\"60\"}", "{\"3\":\"3\",\"11\":\"4\"}"), service.gameInfo);
        assertEquals("key 6 of cpu", VendorBridgeManager.getSystemData("device_temp", "cpu"));
        assertNull(VendorBridgeManager.getSystemData("no_such_key", "cpu"));
    }

    @Test
    public void serviceCallbacksReachTheListener() throws Exception {
        TgpaService service = new TgpaService("com.tencent.tgpa.v1_0.ITGPAServer", 0);
        installService(app, TGPA_V1, service);
        VendorBridgeManager.checkAvailableVendorBridge(app,
                new ArrayList<>(Collections.singletonList(VendorBridgeType.TGPABINDER_COMMON)), events);
        events.awaitFinished();
        events.list.clear();

        service.push("thermal", "3");
        service.push("low_battery", "12");
        service.push("display", "on");
        service.push("fan", "high");

        assertEquals(Arrays.asList("TEMPERATURE_LEVEL=3", "FREQUENCY_SIGNAL=1", "raw fan=high"), events.list);
        // the strategy list the service answered on connecting: 9 and "x" are no strategy or scene
        assertTrue(VendorBridgeManager.isStrategySupported(VendorStrategy.THERMAL_CONTROL));
        assertTrue(VendorBridgeManager.isStrategySupported(VendorStrategy.FRAME_INTERPOLATION));
        assertFalse(VendorBridgeManager.isStrategySupported(VendorStrategy.FREQUENCY_BOOST));
        assertTrue(VendorBridgeManager.isSceneSupported(2));
        assertTrue(VendorBridgeManager.isSceneSupported(4));
        assertFalse(VendorBridgeManager.isSceneSupported(3));
    }

    @Test
    public void bracketedSceneListKeepsItsFirstAndLastScene() throws Exception {
        // a scene list in brackets, as the strategy list may come, keeps its first and last scene
        TgpaService service = new TgpaService("com.tencent.tgpa.v1_0.ITGPAServer", 0);
        service.strategy = "{\"SupportFunc\":\"[1,3,9]\",\"SupportScene\":\"[2,x,4]\",\"IsSupport\":1}";
        installService(app, TGPA_V1, service);
        VendorBridgeManager.checkAvailableVendorBridge(app,
                new ArrayList<>(Collections.singletonList(VendorBridgeType.TGPABINDER_COMMON)), events);
        events.awaitFinished();

        assertTrue(VendorBridgeManager.isSceneSupported(2));
        assertTrue(VendorBridgeManager.isSceneSupported(4));
        assertFalse(VendorBridgeManager.isSceneSupported(3));
    }

    @Test
    public void huaweiConnectsThroughGameKitOnAHuaweiPhone() throws Exception {
        ShadowBuild.setManufacturer("HUAWEI");
        installPackage("com.huawei.gameassistant");

        VendorBridgeManager.checkAvailableVendorBridge(app, null, events);

        assertEquals(Arrays.asList("success HUAWEI", "finished"), events.awaitFinished());
        assertEquals(VendorBridgeType.HUAWEI, VendorBridgeManager.getAvailableVendorBridgeType());

        // a scene goes out as scene data, and entering play (scene 3) once as a status change
        VendorBridgeManager.updateGameInfo(GameKey.SCENE, "3");
        VendorBridgeManager.updateGameInfo(GameKey.SCENE, "3");
        List<String> sent = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GameKit")) {
            sent.add(item.msg);
        }
        assertEquals(Arrays.asList("updateGameAppInfo {\"MessageType\":10001}",
                "updateGameAppInfo {\"SceneID\":\"3\",\"MessageType\":3}",
                "updateGameAppInfo {\"Status\":1,\"MessageType\":2}",
                "updateGameAppInfo {\"SceneID\":\"3\",\"MessageType\":3}"), sent);
    }

    /** The phone's system service manager, holding OPPO's oiface service. */
    @Implements(value = ServiceManager.class, isInAndroidSdk = false)
    public static class OppoServiceManager extends ShadowServiceManager {
        static IBinder oiface;

        @Implementation
        protected static IBinder checkService(String name) {
            return "oiface".equals(name) ? oiface : ShadowServiceManager.checkService(name);
        }
    }

    /** OPPO's oiface service: it answers its version and pushes to the client the game registered. */
    static final class OifaceDevice extends Binder {
        final List<String> gameInfo = Collections.synchronizedList(new ArrayList<String>());
        IBinder client;

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(IOIfaceService.Stub.DESCRIPTOR);
            reply.writeNoException();
            switch (code) {
                case IOIfaceService.Stub.TRANSACTION_registerClient:
                    client = data.readStrongBinder();
                    break;
                case IOIfaceService.Stub.TRANSACTION_currentPackage:
                    reply.writeString("com.tencent.pocket");
                    break;
                case IOIfaceService.Stub.TRANSACTION_updateGameInfo:
                    gameInfo.add(data.readString());
                    break;
                case IOIfaceService.Stub.TRANSACTION_getVersion:
                    reply.writeString("3.0");
                    break;
                default:
                    reply.writeString(null);
                    break;
            }
            return true;
        }

        void push(String content) throws RemoteException {
            Parcel data = Parcel.obtain();
            data.writeInterfaceToken(OifaceService.CLIENT_DESCRIPTOR);
            data.writeString(content);
            client.transact(OifaceService.TRANSACTION_onContent, data, null, IBinder.FLAG_ONEWAY);
            data.recycle();
        }
    }

    @Test
    @Config(shadows = OppoServiceManager.class)
    public void oppoConnectsThroughOifaceAndReportsItsUniqueId() throws Exception {
        ShadowBuild.setManufacturer("OPPO");
        OifaceDevice oiface = new OifaceDevice();
        OppoServiceManager.oiface = oiface;

        VendorBridgeManager.checkAvailableVendorBridge(app, null, events);

        // COSA binds without a service behind it, oiface answers
        assertEquals(Arrays.asList("success OPPO", "STRATEGY_SUPPORT=null", "finished"), events.awaitFinished());
        assertEquals(Collections.singletonList("{\"19\":\"0\"}"), oiface.gameInfo);
        events.list.clear();

        oiface.push("{\"unique_id\":\"u-17\"}");
        oiface.push("{\"cpuLevel\":\"2\"}");

        assertEquals(Arrays.asList("UNIQUE_ID=u-17", "TEMPERATURE_LEVEL=2"), events.list);
        assertEquals("u-17", VendorBridgeManager.getSystemData(VendorKey.UNIQUE_ID, ""));
    }

    @Test
    public void vivoRegistersWithTheConfiguredFlagsAndHearsItsService() throws Exception {
        VendorBridgeManager.setConfigData(VendorBridgeManager.CONFIG_KEY_VIVO_GAME_FLAGS, "18");
        GameWatchManager.calls.clear();

        VendorBridgeManager.checkAvailableVendorBridge(app,
                new ArrayList<>(Collections.singletonList(VendorBridgeType.VIVO_KOG_BINDER)), events);

        assertEquals(Arrays.asList("success VIVO_KOG_BINDER", "STRATEGY_SUPPORT=" + GameWatchManager.STRATEGY, "finished"),
                events.awaitFinished());
        assertTrue(VendorBridgeManager.isStrategySupported(VendorStrategy.SUPER_RESOLUTION));
        Object[] register = GameWatchManager.calls.get(0);
        Object[] params = (Object[]) register[1];
        assertEquals("callback_register", register[0]);
        assertEquals(18, params[0]);
        events.list.clear();

        Bundle pushed = new Bundle();
        pushed.putString("value", "{\"frequency_level\":\"2\",\"fan\":\"high\"}");
        Parcel data = Parcel.obtain();
        data.writeInt(2);
        pushed.writeToParcel(data, 0);
        ((IBinder) params[1]).transact(1, data, Parcel.obtain(), 0);
        data.recycle();

        assertEquals(Arrays.asList("TEMPERATURE_LEVEL=2", "raw fan=high"), events.list);
    }
}
