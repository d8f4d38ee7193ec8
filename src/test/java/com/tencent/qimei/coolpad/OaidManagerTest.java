package com.tencent.qimei.coolpad;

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

import com.tencent.oaid2.VendorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OaidManagerTest {
    private static final ComponentName SERVICE =
            new ComponentName("com.coolpad.deviceidsupport", "com.coolpad.deviceidsupport.DeviceIdService");

    /** The device's Coolpad id service: answers OAID on call 4 and VAID on call 2, per package. */
    private static final class CoolpadIdService extends Binder {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            data.enforceInterface("com.coolpad.deviceidsupport.IDeviceIdManager");
            String pkg = data.readString();
            reply.writeNoException();
            reply.writeString((code == 4 ? "oaid-" : "vaid-") + pkg);
            return true;
        }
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
    public void bindsTheServiceAndReturnsItsIds() throws Exception {
        Intent intent = new Intent().setComponent(SERVICE);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, SERVICE, new CoolpadIdService());
        OaidManager oaid = new OaidManager();
        VendorManager vendor = new VendorManager();
        oaid.init(app, vendor);
        oaid.start();
        awaitCallback(vendor);

        assertTrue(vendor.supported);
        assertEquals("oaid-" + app.getPackageName(), vendor.oaid);
        assertEquals("vaid-" + app.getPackageName(), vendor.vaid);
        assertFalse(vendor.limited);

        oaid.stop();
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(oaid.connector.connection));
        assertFalse(oaid.connector.connected);
    }

    @Test
    public void withoutTheServiceReportsNoIds() throws Exception {
        OaidManager oaid = new OaidManager();
        VendorManager vendor = new VendorManager();
        oaid.init(app, vendor);
        oaid.start();
        awaitCallback(vendor);

        assertFalse(vendor.supported);
        assertEquals("", vendor.oaid);
        assertEquals("", vendor.vaid);
    }

    @Test
    public void refusedBindReportsNoIdsAtOnce() throws Exception {
        shadowOf(app).declareComponentUnbindable(SERVICE);
        OaidManager oaid = new OaidManager();
        VendorManager vendor = new VendorManager();
        oaid.init(app, vendor);
        oaid.start();
        awaitCallback(vendor);

        assertFalse(vendor.supported);
        assertEquals("", vendor.oaid);
        assertFalse(oaid.connector.connected);
    }
}
