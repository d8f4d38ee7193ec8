package com.belmeno.mgpa.foldscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Rect;
import android.os.Looper;
import android.provider.Settings;

import androidx.window.layout.FoldingFeature;
import androidx.window.layout.WindowInfoTracker;
import androidx.window.layout.WindowLayoutInfo;

import com.belmeno.mgpa.foldscreen.impl.FoldDeviceDetector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

@RunWith(RobolectricTestRunner.class)
public class FoldScreenHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final FoldScreenHelper helper = FoldScreenHelper.getInstance();
    private final List<Integer> changes = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        helper.init(app);
        helper.registerFoldChangeListener(changes::add);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The helper and the detector are process-wide: put back what a test changed. */
    @After
    public void tearDown() {
        helper.onActivityStop(activity);
        WindowInfoTracker.Companion.reset();
        helper.registerFoldChangeListener(null);
        ReflectionHelpers.setField(helper, "mFoldStatus", FoldScreenHelper.UNKNOWN);
        FoldDeviceDetector.initialized = false;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static WindowLayoutInfo fold(FoldingFeature.State state) {
        return new WindowLayoutInfo(Collections.singletonList(new FoldingFeature() {
            @Override
            public Rect getBounds() {
                return new Rect(540, 0, 540, 2000);
            }

            @Override
            public boolean isSeparating() {
                return state == State.HALF_OPENED;
            }

            @Override
            public OcclusionType getOcclusionType() {
                return OcclusionType.NONE;
            }

            @Override
            public Orientation getOrientation() {
                return Orientation.VERTICAL;
            }

            @Override
            public State getState() {
                return state;
            }
        }));
    }

    @Test
    public void windowLayoutGivesFlatHalfFoldedAndFoldedUntilStop() {
        MutableStateFlow<WindowLayoutInfo> layouts = StateFlowKt.MutableStateFlow(fold(FoldingFeature.State.FLAT));
        MutableStateFlow<WindowLayoutInfo> nextLayouts = StateFlowKt.MutableStateFlow(new WindowLayoutInfo(Collections.emptyList()));
        WindowInfoTracker.Companion.overrideDecorator(tracker -> shown -> shown == activity ? layouts : nextLayouts);

        helper.onActivityStart(activity);
        idle();
        layouts.setValue(fold(FoldingFeature.State.HALF_OPENED));
        idle();
        layouts.setValue(new WindowLayoutInfo(Collections.emptyList()));
        idle();
        // The next screen starts before this one stops; each stop ends only its own screen's updates.
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        helper.onActivityStart(next);
        idle();
        helper.onActivityStop(activity);
        layouts.setValue(fold(FoldingFeature.State.FLAT));
        idle();
        nextLayouts.setValue(fold(FoldingFeature.State.HALF_OPENED));
        idle();
        helper.onActivityStop(next);

        assertEquals(List.of(FoldScreenHelper.STATUS_FLAT, FoldScreenHelper.STATUS_HALF_FOLD,
                FoldScreenHelper.STATUS_FOLD, FoldScreenHelper.STATUS_HALF_FOLD), changes);
        assertEquals(FoldScreenHelper.STATUS_HALF_FOLD, helper.getFoldStatus());
    }

    @Test
    public void screenWithoutFoldIsNotAFoldDeviceAndItsEmptyLayoutReadsFolded() {
        assertFalse(helper.isFoldDevice());
        FoldDeviceDetector.initialized = false;
        ShadowBuild.setManufacturer("HUAWEI");
        assertFalse(helper.isFoldDevice());

        // The window library's own tracker: this device has no fold, so it reports no features.
        helper.onActivityStart(activity);
        idle();
        assertEquals(List.of(FoldScreenHelper.STATUS_FOLD), changes);
    }

    @Test
    public void xiaomiPostureComesFromItsSetting() {
        ShadowBuild.setManufacturer("Xiaomi");
        ShadowSystemProperties.override("persist.sys.muiltdisplay_type", "2");
        assertTrue(helper.isFoldDevice());

        Settings.Global.putInt(app.getContentResolver(), "device_posture", 3);
        helper.onActivityStart(activity);
        Settings.Global.putInt(app.getContentResolver(), "device_posture", 2);
        helper.onActivityConfigurationChange(activity, activity.getResources().getConfiguration());
        Settings.Global.putInt(app.getContentResolver(), "device_posture", 1);
        helper.onActivityConfigurationChange(activity, activity.getResources().getConfiguration());
        Settings.Global.putInt(app.getContentResolver(), "device_posture", 0);
        helper.onActivityConfigurationChange(activity, activity.getResources().getConfiguration());

        assertEquals(List.of(FoldScreenHelper.STATUS_FLAT, FoldScreenHelper.STATUS_HALF_FOLD,
                FoldScreenHelper.STATUS_FOLD, FoldScreenHelper.UNKNOWN), changes);
    }

    @Test
    public void huaweiPostureComesFromItsSetting() {
        ShadowBuild.setManufacturer("HUAWEI");
        shadowOf(app.getPackageManager()).setSystemFeature("com.huawei.hardware.sensor.posture", true);
        assertTrue(helper.isFoldDevice());

        Settings.Global.putInt(app.getContentResolver(), "hw_fold_screen_state", 2);
        helper.onActivityStart(activity);
        Settings.Global.putInt(app.getContentResolver(), "hw_fold_screen_state", 3);
        helper.onActivityConfigurationChange(activity, activity.getResources().getConfiguration());
        Settings.Global.putInt(app.getContentResolver(), "hw_fold_screen_state", 1);
        helper.onActivityConfigurationChange(activity, activity.getResources().getConfiguration());

        assertEquals(List.of(FoldScreenHelper.STATUS_FOLD, FoldScreenHelper.STATUS_HALF_FOLD,
                FoldScreenHelper.STATUS_FLAT), changes);
    }
}
