package com.belmeno.mgpa.deviceid.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.provider.Settings;

import com.android.id.impl.IdProviderImpl;
import com.belmeno.mgpa.deviceid.IDeviceIDGetter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Each maker's getter, entered through its public call, against the device's id service, provider,
 * setting or ROM class that Robolectric's shadows stand for.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceIdGetterTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final LinkedBlockingQueue<String> results = new LinkedBlockingQueue<>();
    private final IDeviceIDGetter callback = (result, oaid) -> results.add(result + " " + oaid);

    @After
    public void resetRomClass() {
        IdProviderImpl.oaid = null;
    }

    /** The single result of a request; the getters answer on the main looper or on a thread. */
    private String result() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        String result = results.poll(5, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("a second result", results.poll(100, TimeUnit.MILLISECONDS));
        return result;
    }

    private void serve(Intent intent, IBinder service) {
        ComponentName component = intent.getComponent() != null ? intent.getComponent()
                : new ComponentName(intent.getPackage(), "IdService");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, service);
    }

    private void install(String packageName, long versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.setLongVersionCode(versionCode);
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private static Intent component(String packageName, String className, String action) {
        return new Intent(action).setComponent(new ComponentName(packageName, className));
    }

    @Test
    public void asusReadsTheServiceAndReportsARefusedBind() throws Exception {
        Intent intent = component("com.asus.msa.SupplementaryDID",
                "com.asus.msa.SupplementaryDID.SupplementaryDIDService", "com.asus.msa.action.ACCESS_DID");
        serve(intent, new FakeIdService("com.asus.msa.SupplementaryDID.IDidAidlInterface").answerString(3, "asus-1"));
        new AsusDidGetter(app, callback).connect();
        assertEquals("SUCCESS asus-1", result());
        // the binding is released once the result is reported
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());

        shadowOf(app).declareComponentUnbindable(intent.getComponent());
        new AsusDidGetter(app, callback).connect();
        assertEquals("OAID_SERVICE_BIND_FAILED null", result());
    }

    @Test
    public void zuiReadsTheServiceAndReportsAThrowingBind() throws Exception {
        serve(component("com.zui.deviceidservice", "com.zui.deviceidservice.DeviceidService", null),
                new FakeIdService("com.zui.deviceidservice.IDeviceidInterface").answerString(1, "zui-1"));
        new ZuiDeviceIdGetter(app, callback).connect();
        assertEquals("SUCCESS zui-1", result());

        shadowOf(app).setThrowInBindService(new SecurityException("not allowed"));
        new ZuiDeviceIdGetter(app, callback).connect();
        assertEquals("OAID_SERVICE_BIND_EXCEPTION null", result());
    }

    @Test
    public void huaweiTakesTheSettingFirst() throws Exception {
        Settings.Global.putString(app.getContentResolver(), "pps_oaid", "hw-setting");
        new HuaweiDeviceIdGetter(app, callback).getOaidBySetting();
        assertEquals("SUCCESS hw-setting", result());
    }

    @Test
    public void huaweiFallsBackToTheServiceOfTheInstalledHms() throws Exception {
        install("com.huawei.hwid", 1);
        FakeIdService service = new FakeIdService("com.uodis.opendevice.aidl.OpenDeviceIdentifierService")
                .answerString(1, "hw-service")
                .answer(2, (data, reply) -> {
                    reply.writeNoException();
                    reply.writeInt(1);
                });
        serve(new Intent("com.uodis.opendevice.OPENIDS_SERVICE").setPackage("com.huawei.hwid"), service);
        new HuaweiDeviceIdGetter(app, callback).getOaidBySetting();
        assertEquals("SUCCESS hw-service", result());
        // released only after the result, which Huawei reads on its own thread
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());

        // The limit query fails on the service side after the id was read.
        service.answer(2, (data, reply) -> reply.writeException(new SecurityException("no permission")));
        new HuaweiDeviceIdGetter(app, callback).bindOaidService();
        assertEquals("OAID_GET_EXCEPTION null", result());
    }

    @Test
    public void honorTakesTheSettingThenItsCallbackService() throws Exception {
        Settings.Global.putString(app.getContentResolver(), "oaid", "honor-setting");
        new HonorDeviceIdGetter(app, callback).connect();
        assertEquals("SUCCESS honor-setting", result());

        Settings.Global.putString(app.getContentResolver(), "oaid", "");
        install("com.hihonor.id", 1);
        Intent intent = new Intent("com.hihonor.id.HnOaIdService").setPackage("com.hihonor.id");
        ResolveInfo resolved = new ResolveInfo();
        resolved.serviceInfo = new ServiceInfo();
        resolved.serviceInfo.packageName = "com.hihonor.id";
        resolved.serviceInfo.name = "IdService";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, resolved);
        serve(intent, new FakeIdService("com.hihonor.cloudservice.oaid.IOAIDService").answer(2, (data, reply) -> {
            IBinder caller = data.readStrongBinder();
            reply.writeNoException();
            Bundle info = new Bundle();
            info.putString("oa_id_flag", "honor-service");
            Parcel result = Parcel.obtain();
            result.writeInterfaceToken("com.hihonor.cloudservice.oaid.IOAIDCallBack");
            result.writeInt(0);
            result.writeInt(1);
            info.writeToParcel(result, 0);
            Parcel ack = Parcel.obtain();
            caller.transact(2, result, ack, 0);
            ack.readException();
            ack.recycle();
            result.recycle();
        }));
        new HonorDeviceIdGetter(app, callback).connect();
        assertEquals("SUCCESS honor-service", result());
    }

    @Test
    public void honorWithoutItsServiceGoesTheHuaweiWay() throws Exception {
        Settings.Global.putString(app.getContentResolver(), "pps_oaid", "hw-setting");
        new HonorDeviceIdGetter(app, callback).connect();
        assertEquals("SUCCESS hw-setting", result());
    }

    @Test
    public void msaNeedsItsPackageAndReadsTheService() throws Exception {
        new MsaIdGetter(app, callback).requestMsaId();
        assertEquals("VENDOR_NOT_SUPPORT null", result());

        install("com.mdid.msa", 1);
        FakeIdService service = new FakeIdService("com.bun.lib.MsaIdInterface").answerString(3, "msa-1");
        serve(component("com.mdid.msa", "com.mdid.msa.service.MsaKlService", "com.bun.msa.action.start.service"),
                service);
        new MsaIdGetter(app, callback).requestMsaId();
        assertEquals("SUCCESS msa-1", result());

        service.answerString(3, "");
        new MsaIdGetter(app, callback).requestMsaId();
        assertEquals("OAID_GET_NULL null", result());
    }

    @Test
    public void msaSupplierOfTheSystemReadsTheService() throws Exception {
        serve(new Intent("android.service.action.msa").setPackage("com.android.creator"),
                new FakeIdService("com.android.creator.IdsSupplier").answerString(3, "supplier-1"));
        new MsaDeviceIdGetter(app, callback).connect();
        assertEquals("SUCCESS supplier-1", result());
    }

    @Test
    public void oppoSendsPackageAndSignatureHashAndNeedsAVersionedService() throws Exception {
        install("com.heytap.openid", 0);
        new OppoIdGetter(app, callback).requestOuid();
        assertEquals("VENDOR_NOT_SUPPORT null", result());

        install("com.heytap.openid", 2);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature(new byte[]{1, 2, 3})};
        serve(component("com.heytap.openid", "com.heytap.openid.IdentifyService",
                "action.com.heytap.openid.OPEN_ID_SERVICE"),
                new FakeIdService("com.heytap.openid.IOpenID").answer(1, (data, reply) -> {
                    String asked = data.readString() + " " + data.readString() + " " + data.readString();
                    reply.writeNoException();
                    reply.writeString(asked);
                }));
        new OppoIdGetter(app, callback).requestOuid();
        assertEquals("SUCCESS " + app.getPackageName() + " 7037807198c22a7d2b0807371d763779a84fdfcf OUID", result());
    }

    @Test
    public void samsungNeedsItsPackageAndReadsTheService() throws Exception {
        new SamsungIdGetter(app, callback).requestSamsungOaid();
        assertEquals("VENDOR_NOT_SUPPORT null", result());

        install("com.samsung.android.deviceidservice", 1);
        serve(component("com.samsung.android.deviceidservice",
                "com.samsung.android.deviceidservice.DeviceIdService", null),
                new FakeIdService("com.samsung.android.deviceidservice.IDeviceIdService").answerString(1, "sam-1"));
        new SamsungIdGetter(app, callback).requestSamsungOaid();
        assertEquals("SUCCESS sam-1", result());
    }

    @Test
    public void meizuQueriesItsProvider() throws Exception {
        new MeizuIdGetter(app, callback).queryMeizuOaid();
        assertEquals("VENDOR_NOT_SUPPORT null", result());

        FakeIdProvider provider = Robolectric.setupContentProvider(FakeIdProvider.class, "com.meizu.flyme.openidsdk");
        provider.rows = new MatrixCursor(new String[]{"value", "code", "expired"});
        provider.rows.addRow(new Object[]{"meizu-1", 0, 1700000000000L});
        new MeizuIdGetter(app, callback).queryMeizuOaid();
        assertEquals("SUCCESS meizu-1", result());
        assertEquals("content://com.meizu.flyme.openidsdk/ oaid", provider.asked);

        provider.rows = new MatrixCursor(new String[]{"value", "code", "expired"});
        new MeizuIdGetter(app, callback).queryMeizuOaid();
        assertEquals("OAID_GET_NULL null", result());
    }

    @Test
    public void vivoQueriesItsProvider() throws Exception {
        FakeIdProvider provider = Robolectric.setupContentProvider(FakeIdProvider.class, "com.vivo.vms.IdProvider");
        provider.rows = new MatrixCursor(new String[]{"value"});
        provider.rows.addRow(new Object[]{"vivo-1"});
        new VivoIdGetter(app, callback).queryVivoOaid();
        assertEquals("SUCCESS vivo-1", result());

        provider.rows = null;
        new VivoIdGetter(app, callback).queryVivoOaid();
        assertEquals("VENDOR_NOT_SUPPORT null", result());
    }

    @Test
    public void nubiaCallsItsProvider() throws Exception {
        new NubiaIdGetter(app, callback).queryNubiaOaid();
        assertEquals("VENDOR_NOT_SUPPORT null", result());

        FakeIdProvider provider = Robolectric.setupContentProvider(FakeIdProvider.class, "cn.nubia.identity");
        provider.callResult = new Bundle();
        provider.callResult.putInt("code", 0);
        provider.callResult.putString("id", "nubia-1");
        new NubiaIdGetter(app, callback).queryNubiaOaid();
        assertEquals("SUCCESS nubia-1", result());
        assertEquals("getOAID", provider.asked);

        provider.callResult.putInt("code", 1);
        new NubiaIdGetter(app, callback).queryNubiaOaid();
        assertEquals("OAID_GET_EXCEPTION null", result());
    }

    @Test
    public void xiaomiAsksTheRomClass() throws Exception {
        IdProviderImpl.oaid = "mi-1";
        new XiaomiIdGetter(app, callback).getOaid();
        assertEquals("SUCCESS mi-1", result());

        IdProviderImpl.oaid = "";
        new XiaomiIdGetter(app, callback).getOaid();
        assertEquals("OAID_GET_NULL null", result());
    }
}
