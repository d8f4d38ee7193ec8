package com.tencent.pocket;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

/**
 * Starts the app in its host: builds the manifest's launcher (MSDK's policy screen), where the player
 * agrees to the policy and the permissions, then takes the PocketActivity it starts through its
 * lifecycle, printing the log.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    static {
        ShadowLog.stream = System.out;
    }

    private static void click(Activity activity, String idName) {
        View button = activity.findViewById(activity.getResources().getIdentifier(idName, "id", activity.getPackageName()));
        if (button != null && button.isShown()) {
            button.performClick();
        }
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcherClass = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> policy = Robolectric.buildActivity(launcherClass, launcher).setup();
        Activity screen = policy.get();
        click(screen, "msdk_policy_confirm_btn");
        click(screen, "msdk_permission_confirm_btn");
        // the system's permission dialog: the player allows what the screen asks for
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        if (request != null) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
            int[] granted = new int[request.requestedPermissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            shadowOf(screen).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode,
                    Activity.RESULT_OK, new Intent()
                            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, granted));
        }
        Intent game;
        do {
            game = shadowOf(app).getNextStartedActivity();
        } while (game != null && !PocketActivity.class.getName().equals(game.getComponent() == null ? null : game.getComponent().getClassName()));
        if (game == null || !screen.isFinishing()) {
            throw new AssertionError("the policy screen did not start the game");
        }
        policy.pause();
        ActivityController<PocketActivity> controller = Robolectric.buildActivity(PocketActivity.class, game);
        controller.create().start().resume().visible();
        policy.stop().destroy();
        controller.pause().stop().destroy();
    }
}
