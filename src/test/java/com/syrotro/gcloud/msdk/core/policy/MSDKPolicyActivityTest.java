package com.syrotro.gcloud.msdk.core.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.minomex.tdm.MinoMex;
import com.syrotro.gcloud.msdk.MSDKStaticState;
import com.syrotro.gcloud.msdk.api.sensitive.MSDKSensitiveHelper;
import com.tencent.pocket.PocketActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MSDKPolicyActivityTest.ReportedToMinoMex.class)
public class MSDKPolicyActivityTest {
    /** Records what the policy screens hand down to the data-report library's native side. */
    @Implements(MinoMex.class)
    public static class ReportedToMinoMex {
        static final List<String> calls = new ArrayList<>();

        @Implementation
        protected void enableReport(boolean enable) {
            calls.add("enableReport " + enable);
        }

        @Implementation
        protected void reportEvent(int srcID, String eventName, Map<String, String> eventInfo) {
            calls.add(srcID + " " + eventName + " " + eventInfo.get("action"));
        }
    }

    @Rule
    public final MSDKStaticState msdkState = new MSDKStaticState();
    private final Application app = RuntimeEnvironment.getApplication();
    private MSDKPolicyActivity activity;

    private Object minoMexBefore;

    /** A MinoMex made by an earlier test has no recording shadow: this test makes its own. */
    @Before
    public void setUp() throws Exception {
        ReportedToMinoMex.calls.clear();
        minoMexBefore = swapMinoMex(null);
    }

    @After
    public void tearDown() throws Exception {
        swapMinoMex(minoMexBefore);
    }

    private static Object swapMinoMex(Object instance) throws Exception {
        Field field = MinoMex.class.getDeclaredField("mInstance");
        field.setAccessible(true);
        Object old = field.get(null);
        field.set(null, instance);
        return old;
    }

    private void launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MSDKPolicyActivity.class.getName(), launcher.getComponent().getClassName());
        activity = Robolectric.buildActivity(MSDKPolicyActivity.class, launcher.putExtra("from", "launcher")).setup().get();
    }

    private View view(String name) {
        return activity.findViewById(MSDKPolicyResourceUtil.getId(activity, name));
    }

    private String text(String name) {
        return ((TextView) view(name)).getText().toString();
    }

    private void click(String name) {
        assertTrue(name + " shown", view(name).isShown());
        view(name).performClick();
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("MSDK_POLICY_PREFERENCES", Context.MODE_PRIVATE);
    }

    /** The system permission dialog's answer for the permissions the screen last asked for. */
    private void answer(boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(List.of(Manifest.permission.READ_PHONE_STATE), List.of(request.requestedPermissions));
        if (grant) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
        }
        Intent result = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS,
                        new int[] {grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode,
                Activity.RESULT_OK, result);
    }

    /** Activities started since the last call, the system permission dialogs left out. */
    private List<Intent> started() {
        List<Intent> out = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                out.add(0, intent);
            }
        }
        return out;
    }

    private void assertStartedTarget() {
        List<Intent> started = started();
        assertEquals(1, started.size());
        assertEquals(PocketActivity.class.getName(), started.get(0).getComponent().getClassName());
        assertEquals("launcher", started.get(0).getStringExtra("from"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstStartAgreesAsksPermissionsThenStartsTheGame() {
        launch();
        assertTrue(text("msdk_policy_content_tv").startsWith("Privacy policy"));
        assertFalse(view("msdk_perimission_layout").isShown());

        click("msdk_policy_confirm_btn");
        assertTrue(prefs().getBoolean("MSDK_POLICY_ALLOWED", false));
        assertEquals(1, prefs().getInt("MSDK_POLICY_VERSION", 0));
        assertFalse(view("msdk_policy_layout").isShown());
        assertTrue(text("msdk_permission_content_tv").startsWith("Permissions"));

        click("msdk_permission_confirm_btn");
        assertTrue(prefs().getBoolean("MSDK_PERMISSION_CONFIRMED", false));
        answer(true);
        assertStartedTarget();
    }

    @Test
    public void rejectingFinishesWithoutTheGame() {
        launch();
        click("msdk_policy_reject_btn");
        assertTrue(activity.isFinishing());
        assertEquals(List.of(), started());
        assertFalse(prefs().getBoolean("MSDK_POLICY_ALLOWED", false));
        assertFalse(MSDKSensitiveHelper.getCouldCollectSensitiveInfo());
    }

    @Test
    public void laterStartGoesOnUnlessThePolicyVersionRose() {
        prefs().edit().putBoolean("MSDK_POLICY_ALLOWED", true).putInt("MSDK_POLICY_VERSION", 1)
                .putBoolean("MSDK_PERMISSION_CONFIRMED", true).commit();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        launch();
        assertStartedTarget();

        // agreed, but the permission was taken back in the settings: the permission screen only
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        launch();
        assertFalse(view("msdk_policy_layout").isShown());
        assertTrue(view("msdk_perimission_layout").isShown());
        assertEquals(List.of(), started());

        // agreed for version 0, the manifest's policy is version 1
        prefs().edit().putInt("MSDK_POLICY_VERSION", 0).commit();
        launch();
        assertTrue(view("msdk_policy_layout").isShown());
        assertFalse(prefs().getBoolean("MSDK_POLICY_ALLOWED", true));
        assertEquals(1, prefs().getInt("MSDK_POLICY_VERSION", 0));
        assertEquals(List.of(), started());
    }

    @Test
    public void refusedPermissionsShowTheSecondScreen() {
        prefs().edit().putBoolean("MSDK_POLICY_ALLOWED", true).putInt("MSDK_POLICY_VERSION", 1).commit();
        launch();
        click("msdk_permission_confirm_btn");
        answer(false);
        assertFalse(view("msdk_perimission_layout").isShown());
        assertTrue(text("msdk_permission_second_content_tv").startsWith("Permissions"));
        assertEquals(List.of(), started());

        click("msdk_permission_second_setting_btn");
        Intent settings = started().get(0);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        click("msdk_permission_second_confirm_btn");
        assertFalse(view("msdk_permission_second_confirm_btn").isEnabled());
        assertEquals("Please allow the permissions the game needs", ShadowToast.getTextOfLatestToast());
        answer(false);
        assertTrue(view("msdk_permission_second_confirm_btn").isEnabled());

        click("msdk_permission_second_quit_btn");
        assertTrue(activity.isFinishing());
        assertEquals(List.of(), started());

        launch();
        click("msdk_permission_confirm_btn");
        answer(false);
        click("msdk_permission_second_confirm_btn");
        answer(true);
        assertStartedTarget();
    }

    @Test
    public void policyAnswersReachTheReportAndTheDeviceInfoSwitches() {
        launch();
        click("msdk_policy_confirm_btn");
        assertTrue(MSDKSensitiveHelper.getCouldCollectSensitiveInfo());
        assertEquals(MinoMex.STATUS_OK, MinoMex.getInstance().getStringDeviceInfo("Model").status);
        assertEquals(List.of("enableReport true", "2003 MSDK_POLICY_ACTIVITY_EVENT onCreate",
                "2003 MSDK_POLICY_ACTIVITY_EVENT shouldShowPolicyLayout",
                "2003 MSDK_POLICY_ACTIVITY_EVENT PolicyLayout-onConfirmBtnClick",
                "2003 MSDK_POLICY_ACTIVITY_EVENT initPermissionLayout"), ReportedToMinoMex.calls);

        ActivityInfo[] activities = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).activities;
        for (ActivityInfo info : activities) {
            if (info.name.equals(MSDKPolicyActivity.class.getName())) {
                info.metaData.putBoolean("MSDK_POLICY_TDM_REPORT_DISABLE", true);
            }
        }
        ReportedToMinoMex.calls.clear();
        prefs().edit().clear().commit();
        launch();
        click("msdk_policy_reject_btn");
        assertFalse(MSDKSensitiveHelper.getCouldCollectSensitiveInfo());
        // the reject reached MSDK's switch, but not MinoMex, whose device info stays on
        assertEquals(MinoMex.STATUS_OK, MinoMex.getInstance().getStringDeviceInfo("Model").status);
        assertEquals(List.of(), ReportedToMinoMex.calls);
    }
}
