package com.syrotro.gcloud.msdk.pelronix.core.pxview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.view.ViewGroup;

import com.syrotro.gcloud.msdk.MSDKStaticState;
import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;
import com.tencent.pocket.PocketActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The scripts open PelroNix views over the game: MSDKPxView and JSMSDKPxView put them on
 * PocketActivity's content view and report 0 (done), 11 (no view or parent) and -1 (no activity).
 */
@RunWith(RobolectricTestRunner.class)
public class MSDKPxViewTest {
    @Rule
    public final MSDKStaticState msdkState = new MSDKStaticState();
    private final List<String> reports = new ArrayList<>();
    private PocketActivity activity;

    @Before
    public void startGame() {
        activity = Robolectric.buildActivity(PocketActivity.class).create().start().resume().get();
        MSDKPlatform.setActivityCur(activity);
    }

    private class Recorder implements JSMSDKPxViewCallback {
        private void report(String event, int viewId, int code) {
            reports.add(event + " " + viewId + " " + code);
        }

        @Override
        public void onViewCreated(String seqId, int viewId, int code, String msg) {
            report("created", viewId, code);
        }

        @Override
        public void onViewAdded(String seqId, int viewId, int code, String msg) {
            report("added", viewId, code);
        }

        @Override
        public void onViewRemoved(String seqId, int viewId, int code, String msg) {
            report("removed", viewId, code);
        }

        @Override
        public void onSetPosition(String seqId, int viewId, int code, String msg) {
            report("position", viewId, code);
        }

        @Override
        public void onSetSize(String seqId, int viewId, int code, String msg) {
            report("size", viewId, code);
        }

        @Override
        public void onLoadUrl(String seqId, int viewId, int code, String msg) {
            report("load", viewId, code);
        }

        @Override
        public void onSetVisibility(String seqId, int viewId, int code, String msg) {
            report("visibility", viewId, code);
        }

        @Override
        public void onViewMessage(String seqId, int viewId, int code, String msg) {
            report("message", viewId, code);
        }
    }

    @Test
    public void pxViewGoesOverTheGameContentAndReportsEachStep() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        int before = content.getChildCount();
        MSDKPxView view = new MSDKPxView("seq-1", 1);
        view.setCallback(new Recorder());

        view.addView();
        View added = content.getChildAt(before);
        view.addView();
        view.setPosition(20, 40);
        view.setSize(300, 200);
        view.setVisibility(false);
        assertEquals(20f, added.getX(), 0f);
        assertEquals(200, added.getLayoutParams().height);
        assertEquals(View.INVISIBLE, added.getVisibility());
        view.remove();
        assertEquals(before, content.getChildCount());

        MSDKPxView neverAdded = new MSDKPxView("seq-2", 2);
        neverAdded.setCallback(new Recorder());
        neverAdded.remove();

        assertEquals(Arrays.asList("added 1 11", "position 1 0", "size 1 0", "visibility 1 0", "removed 2 11"), reports);
    }

    @Test
    public void scriptViewIsCreatedOnTheUiThreadOrRefusedWithoutActivity() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        int before = content.getChildCount();
        JSMSDKPxView view = new JSMSDKPxView("seq-3", 3, new Recorder());
        view.addView();
        assertSame(content, content.getChildAt(before).getParent());
        // A call after remove() finds the view and callback cleared and is dropped without a crash.
        view.remove();
        view.setPosition(1, 2);
        assertEquals(before, content.getChildCount());

        MSDKPlatform.releaseActivity();
        JSMSDKPxView.setActivity(null);
        new JSMSDKPxView("seq-4", 4, new Recorder()).addView();

        assertEquals(Arrays.asList("created 3 0", "created 4 -1", "added 4 -1"), reports);
    }
}
