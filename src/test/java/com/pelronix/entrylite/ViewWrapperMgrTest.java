package com.pelronix.entrylite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.pelronix.embedded.PxView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Gamelet windows: opened by the SDK, laid out, shown, hidden and closed by its entry actions. */
@RunWith(RobolectricTestRunner.class)
public class ViewWrapperMgrTest {
    static void action(int actionId, int type, String params) throws Exception {
        PxEntryLiteTest.toEntry("{\"cmd\":40005,\"args\":{\"actionId\":" + actionId + ",\"type\":" + type
                + ",\"args\":" + params + "}}");
    }

    @Test
    public void windowsAreCreatedLaidOutShownAndClosed() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PxEntryLite.SetActivity(activity);
        PxEntryLite.OpenUrl("https://gamelet.local/game");
        int viewId = PxEntryLiteTest.sdkOpensWindow("https://gamelet.local/game");
        PxView view = ViewWrapperMgr.GetViewWrapperByViewId(viewId).GetPxView();
        View decor = activity.getWindow().getDecorView();
        assertSame(decor, view.getParent());

        action(1, 0, "{\"viewId\":" + viewId + ",\"width\":300,\"height\":200}");
        action(2, 1, "{\"viewId\":" + viewId + ",\"x\":40,\"y\":30}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(40, view.getLeft());
        assertEquals(30, view.getTop());
        assertEquals(300, view.getWidth());
        assertEquals(200, view.getHeight());

        action(3, 2, "{\"viewId\":" + viewId + ",\"visible\":false}");
        assertEquals(View.GONE, view.getChildAt(0).getVisibility());
        action(4, 2, "{\"viewId\":" + viewId + ",\"visible\":true}");
        assertEquals(View.VISIBLE, view.getChildAt(0).getVisibility());

        action(5, 3, "{\"viewId\":" + viewId + "}");
        assertNull(view.getParent());
        assertNull(ViewWrapperMgr.GetViewWrapperByViewId(viewId));
    }
}
