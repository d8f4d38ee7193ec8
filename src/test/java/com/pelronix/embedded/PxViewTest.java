package com.pelronix.embedded;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.pelronix.embedded.Native.NativeSide;
import com.pelronix.embedded.Native.PxEmbedNative;
import com.pelronix.embedded.Native.ShadowPxEmbedNative;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The embedded view as the engine's callers build it over the activity, and its input; the
 * engine's natives are played by ShadowPxEmbedNative, which hands out view ids and records what
 * reaches them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPxEmbedNative.class)
public class PxViewTest {
    private final List<String> mLog = new ArrayList<>();
    private final IPxLogListener mLogListener = (group, level, text) -> mLog.add(text);
    private ActivityController<Activity> mController;
    private Activity mActivity;

    @Before
    public void setUp() {
        mController = Robolectric.buildActivity(Activity.class).setup();
        mActivity = mController.get();
        PxEmbedMgr.SetActivity(mActivity);
        PxEmbedMgr.SetEnableKeyboardOverlay(false);
        assertEquals(0, PxEmbedMgr.StartUp(mActivity, 20, "key"));
        PxLog.AddLogListener(mLogListener);
        ShadowPxEmbedNative.calls.clear();
    }

    @After
    public void tearDown() {
        PxLog.RemoveLogListener(mLogListener);
    }

    private boolean logged(String part) {
        for (String line : mLog) {
            if (line.contains(part)) return true;
        }
        return false;
    }

    /** A touch event whose pointers are given as id, x, y triples. */
    private static MotionEvent pointers(int action, int... idXy) {
        int n = idXy.length / 3;
        int[] ids = new int[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            ids[i] = idXy[3 * i];
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = idXy[3 * i + 1];
            coords[i].y = idXy[3 * i + 2];
        }
        return MotionEvent.obtain(0, 0, action, n, ids, coords, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void viewOverContentIsSizedAndRoutesTouch() {
        final List<String> events = new ArrayList<>();
        PxView view = new PxView(mActivity);
        view.InitPxView(true, false);
        view.SetPxViewListener(new ViewEvents(events));
        assertEquals(1, view.LoadUrl("asset://page/index.html"));

        FrameLayout content = mActivity.findViewById(android.R.id.content);
        content.addView(view, new FrameLayout.LayoutParams(300, 200));
        shadowOf(Looper.getMainLooper()).idle();
        View sub = view.getChildAt(0);
        assertEquals(300, sub.getWidth());
        assertEquals(200, sub.getHeight());
        int id = view.GetPxViewId();
        assertTrue("the engine handed out a view id", id > 0);
        // the URL kept until attach goes to the native view
        assertEquals("[viewLoaded 0 success]", events.toString());
        assertEquals(Arrays.asList("ViewLoadUrl " + id + " asset://page/index.html"), ShadowPxEmbedNative.calls("ViewLoadUrl "));

        view.setLayoutParams(new FrameLayout.LayoutParams(400, 250));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowPxEmbedNative.calls("ViewUpdateSize ").contains("ViewUpdateSize " + id + " 400 250"));

        long now = SystemClock.uptimeMillis();
        sub.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 20, 0));
        sub.dispatchTouchEvent(MotionEvent.obtain(now, now + 5, MotionEvent.ACTION_MOVE, 30, 40, 0));
        sub.dispatchTouchEvent(MotionEvent.obtain(now, now + 9, MotionEvent.ACTION_UP, 30, 40, 0));
        assertEquals("mouse mode by default: x, y, pointer 0, no wheel, left button, pressed while down",
                Arrays.asList("ViewMouseEvent " + id + " 10 20 0 0 1 true", "ViewMouseEvent " + id + " 30 40 0 0 1 true",
                        "ViewMouseEvent " + id + " 30 40 0 0 1 false"), ShadowPxEmbedNative.calls("ViewMouseEvent "));

        // two fingers, the first lifting first: the second finger's move and up still reach native
        sub.dispatchTouchEvent(pointers(MotionEvent.ACTION_DOWN, 0, 10, 20));
        sub.dispatchTouchEvent(pointers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 10, 20, 1, 60, 70));
        sub.dispatchTouchEvent(pointers(MotionEvent.ACTION_POINTER_UP, 0, 10, 20, 1, 60, 70));
        sub.dispatchTouchEvent(pointers(MotionEvent.ACTION_MOVE, 1, 65, 75));
        sub.dispatchTouchEvent(pointers(MotionEvent.ACTION_UP, 1, 65, 75));
        List<String> mouse = ShadowPxEmbedNative.calls("ViewMouseEvent ");
        assertEquals(Arrays.asList("ViewMouseEvent " + id + " 65 75 0 0 1 true", "ViewMouseEvent " + id + " 65 75 0 0 1 false"),
                mouse.subList(mouse.size() - 2, mouse.size()));

        content.removeView(view);
        assertEquals(Arrays.asList("ViewDestroy " + id), ShadowPxEmbedNative.calls("ViewDestroy "));
    }

    @Test
    public void canvasViewIsDestroyedWhenItsActivityFinishesAfterGoingToBackground() {
        // a saved state from the background must not keep the native view alive once the activity finishes
        PxView view = new PxView(mActivity);
        view.InitPxView(true, false);
        FrameLayout content = mActivity.findViewById(android.R.id.content);
        content.addView(view, new FrameLayout.LayoutParams(300, 200));
        shadowOf(Looper.getMainLooper()).idle();
        int id = view.GetPxViewId();
        assertTrue(id > 0);

        mController.pause().stop().saveInstanceState(new Bundle());
        mActivity.finish();
        mController.destroy();
        assertEquals(Arrays.asList("ViewDestroy " + id), ShadowPxEmbedNative.calls("ViewDestroy "));
    }

    @Test
    public void nativeViewEventsReachListenerOnMainThread() throws Exception {
        final List<String> events = new ArrayList<>();
        NativeSide.bind(5, new ViewEvents(events), null);
        PxEmbedNative.CallJavaViewOnMessage(5, "hi");
        PxEmbedNative.CallJavaViewOnTransFromEvent(5, 1, 640, 360);
        assertTrue(PxEmbedNative.CallJavaViewOnConfirm(5, "ok?"));
        assertEquals("abc!", PxEmbedNative.CallJavaViewOnPrompt(5, "name", "abc"));
        PxEmbedNative.CallJavaViewOnMessage(6, "lost");
        assertTrue(logged("CallJavaViewOnMessage ViewId:6 not found"));

        Thread worker = new Thread(() -> {
            try {
                PxEmbedNative.CallJavaViewOnLoadComplete(5, "page", 0);
                events.add("confirm " + PxEmbedNative.CallJavaViewOnConfirm(5, "ok?"));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        worker.start();
        worker.join();
        assertEquals("[message hi, EPxTransformTypeResize 640,360, confirm false]", events.toString());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("loaded page 0", events.get(3));
    }

    @Test
    public void typedTextGoesThroughHiddenEditorToTheActiveField() throws Exception {
        NativeSide.bind(7, new ViewEvents(new ArrayList<>()), null);
        assertTrue(PxEmbedNative.CallJavaViewOnActivateInput(7, 0, "", ""));

        ViewGroup decor = (ViewGroup) mActivity.getWindow().getDecorView();
        View last = decor.getChildAt(decor.getChildCount() - 1);
        assertTrue(last instanceof PxInputEditText);
        PxInputEditText editor = (PxInputEditText) last;
        assertTrue(editor.hasFocus());
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        editor.append("abc");
        editor.onEditorAction(EditorInfo.IME_ACTION_DONE);
        PxEmbedNative.CallJavaViewOnDeactivateInput(7);
        assertFalse(shadowOf(imm).isSoftInputVisible());

        NativeSide.bind(9, new ViewEvents(new ArrayList<>()), null);
        assertTrue(PxEmbedNative.CallJavaViewOnActivateInput(9, 0, "", ""));
        editor.append("c");
        assertTrue(PxEmbedNative.CallJavaViewOnActivateInput(7, 0, "Bob", ""));
        editor.append("!");

        assertEquals(Arrays.asList("ViewKeyBoardInput 7  false", "ViewKeyBoardInput 7 abc false", "ViewKeyBoardInput 7 abc true",
                "ViewKeyBoardInput 9  false", "ViewKeyBoardInput 9 c false",
                "ViewKeyBoardInput 7 Bob false", "ViewKeyBoardInput 7 Bob! false"), ShadowPxEmbedNative.calls("ViewKeyBoardInput "));
        assertFalse(PxEmbedNative.CallJavaViewOnActivateInput(8, 0, "", ""));
    }

    static class ViewEvents implements IPxViewListener {
        final List<String> mEvents;

        ViewEvents(List<String> events) {
            mEvents = events;
        }

        public void OnExternalOpen(String u, String n, String f, boolean r, IPxExternOpenListener l) {
            mEvents.add("open " + u);
        }

        public void OnExternalClose() {
            mEvents.add("close");
        }

        public void OnViewLoaded(int code, String msg) {
            mEvents.add("viewLoaded " + code + " " + msg);
        }

        public void OnViewDestroy() {
            mEvents.add("destroy");
        }

        public void OnLoadComplete(String url, int code) {
            mEvents.add("loaded " + url + " " + code);
        }

        public void OnInternalError(int code, String msg) {
            mEvents.add("error " + code);
        }

        public void OnSetWindowPass(boolean pass) {
            mEvents.add("pass " + pass);
        }

        public void OnSetWindowPriority(int priority) {
            mEvents.add("priority " + priority);
        }

        public void OnEventTransform(EPxTransformType type, int x, int y) {
            mEvents.add(type + " " + x + "," + y);
        }

        public String OnEventPrompt(String msg, String def) {
            return def + "!";
        }

        public Boolean OnEventConfirm(String msg) {
            return true;
        }

        public void OnMessage(String msg) {
            mEvents.add("message " + msg);
        }
    }
}
