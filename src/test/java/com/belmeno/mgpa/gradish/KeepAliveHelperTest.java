package com.belmeno.mgpa.gradish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.belmeno.mgpa.download.KeepAliveService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowService;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class KeepAliveHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<KeepAliveService> controller;

    @Before
    public void setUp() throws Exception {
        HelperState.reset();
        ReflectionHelpers.setStaticField(KeepAliveHelper.class, "instance", null);
        // the system runs the manifest's service when the helper binds it
        controller = Robolectric.buildService(KeepAliveService.class).create();
        ComponentName component = new ComponentName(app, KeepAliveService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(component, controller.get().onBind(new Intent()));
    }

    private Intent lastStarted() {
        Intent last = null;
        for (Intent next = shadowOf(app).getNextStartedService(); next != null; next = shadowOf(app).getNextStartedService()) {
            last = next;
        }
        return last;
    }

    @Test
    public void keepAliveRunsTheServiceInTheForegroundUntilStopped() throws Exception {
        KeepAliveHelper.getInstance().startKeepAlive("{\"title\":\"Playing\",\"resId\":\"msdk_policy_dialog_bg\"}");
        shadowOf(Looper.getMainLooper()).idle();
        // the cloud switch is off
        assertNull(shadowOf(app).getNextStartedService());

        new ConfigParser().parse(HelperState.reply("{\"switch\":{\"keepAlive\":true}}"));
        KeepAliveHelper.getInstance().startKeepAlive("{\"title\":\"Playing\",\"resId\":\"msdk_policy_dialog_bg\"}");
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = lastStarted();
        assertEquals(KeepAliveService.class.getName(), started.getComponent().getClassName());
        int icon = app.getResources().getIdentifier("msdk_policy_dialog_bg", "drawable", app.getPackageName());
        assertEquals(icon, started.getIntExtra("update_icon", 0));
        ShadowService service = shadowOf(controller.get());
        Notification shown = service.getLastForegroundNotification();
        assertEquals("Playing", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(icon, shown.getSmallIcon().getResId());

        // a new title while in the foreground reaches the service with its next start
        KeepAliveHelper.getInstance().startKeepAlive("{\"title\":\"Downloading\",\"resId\":\"no_such_icon\"}");
        controller.withIntent(lastStarted()).startCommand(0, 2);
        shown = service.getLastForegroundNotification();
        assertEquals("Downloading", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(icon, shown.getSmallIcon().getResId());

        KeepAliveHelper.getInstance().stopKeepAlive();

        assertTrue(service.isForegroundStopped());
        assertTrue(service.isStoppedBySelf());
        assertFalse(shadowOf(app).getUnboundServiceConnections().isEmpty());
    }
}
