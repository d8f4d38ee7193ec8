package com.tencent.tdm.qimei.deviceid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Looper;
import android.os.Parcel;

import com.tencent.tdm.oaid2.VendorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdProviderTest {
    static final ComponentName SERVICE =
            new ComponentName("com.coolpad.deviceidsupport", "com.coolpad.deviceidsupport.DeviceIdService");

    /** The device's Coolpad id service: OAID on call 4, VAID on call 2, per package. */
    static final class CoolpadIdService extends Binder {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            data.enforceInterface("com.coolpad.deviceidsupport.IDeviceIdManager");
            String pkg = data.readString();
            reply.writeNoException();
            reply.writeString((code == 4 ? "cp-oaid:" : "cp-vaid:") + pkg);
            return true;
        }
    }

    /** Registers the Coolpad service as the device's. */
    public static void installCoolpadService(Application app) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setComponent(SERVICE), SERVICE, new CoolpadIdService());
    }

    private final Application app = RuntimeEnvironment.getApplication();

    private static void awaitCallback(VendorManager vendor) throws InterruptedException {
        for (int i = 0; i < 500 && vendor.oaid == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("no callbackOaid", vendor.oaid);
    }

    @Test
    public void startBindsTheServiceAndHandsOnItsIds() throws Exception {
        installCoolpadService(app);
        DeviceIdProvider provider = new DeviceIdProvider();
        VendorManager vendor = new VendorManager();
        provider.init(app, vendor);
        provider.start();
        awaitCallback(vendor);

        assertTrue(vendor.supported);
        assertEquals("cp-oaid:" + app.getPackageName(), vendor.oaid);
        assertEquals("cp-vaid:" + app.getPackageName(), vendor.vaid);
        assertFalse(vendor.limited);

        provider.stop();
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(provider.binder.connection));
        assertFalse(provider.binder.bound);
    }

    @Test
    public void withoutTheServiceHandsOnEmptyIds() throws Exception {
        shadowOf(app).declareComponentUnbindable(SERVICE);
        DeviceIdProvider provider = new DeviceIdProvider();
        VendorManager vendor = new VendorManager();
        provider.init(app, vendor);
        provider.start();
        awaitCallback(vendor);

        assertFalse(vendor.supported);
        assertEquals("", vendor.oaid);
        assertEquals("", vendor.vaid);
        assertFalse(provider.binder.bound);
    }
}
