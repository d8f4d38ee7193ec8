package com.syrotro.gcloud.msdk.core.policy;

import static com.syrotro.gcloud.msdk.popup.MSDKPopupTest.idleUntil;
import static com.syrotro.gcloud.msdk.popup.MSDKPopupTest.shownView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.syrotro.gcloud.msdk.MSDKStaticState;
import com.syrotro.gcloud.msdk.api.sensitive.MSDKSensitiveHelper;
import com.syrotro.gcloud.msdk.popup.base.MSDKDialogFragment;
import com.tencent.pocket.PocketActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MSDKPolicyV2ActivityTest {
    @Rule
    public final MSDKStaticState msdkState = new MSDKStaticState();
    private final Application app = RuntimeEnvironment.getApplication();
    private MSDKPolicyV2Activity activity;

    @After
    public void tearDown() {
        MSDKDialogFragment.getInstance().dismiss();
    }

    private void launch() {
        activity = Robolectric.buildActivity(MSDKPolicyV2Activity.class).setup().get();
    }

    private Intent nextStarted() {
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void agreeingInThePolicyPopupAsksThePermissionsThenStartsTheGame() {
        launch();
        TextView policy = (TextView) shownView(activity, "msdkpopup_policy_dialog_html_view");
        assertTrue(policy.getText().toString().startsWith("Privacy policy"));
        assertNull(nextStarted());

        shownView(activity, "msdkpopup_policy_dialog_confirm").performClick();
        assertTrue(MSDKSensitiveHelper.getCouldCollectSensitiveInfo());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(List.of(Manifest.permission.READ_PHONE_STATE), List.of(request.requestedPermissions));
        shadowOf(app).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(PocketActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        idleUntil("policy popup closed", () -> MSDKDialogFragment.getInstance().getDialog() == null);

        // agreed once: the next start goes straight on
        launch();
        assertEquals(PocketActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancellingThePolicyPopupFinishesAndAsksAgainNextTime() {
        launch();
        shownView(activity, "msdkpopup_policy_dialog_cancel").performClick();
        assertTrue(activity.isFinishing());
        assertFalse(MSDKSensitiveHelper.getCouldCollectSensitiveInfo());
        assertNull(nextStarted());
        idleUntil("policy popup closed", () -> MSDKDialogFragment.getInstance().getDialog() == null);

        Activity first = activity;
        launch();
        assertTrue(first != activity);
        assertTrue(shownView(activity, "msdkpopup_policy_dialog_confirm").isShown());
        assertFalse(activity.isFinishing());
    }
}
