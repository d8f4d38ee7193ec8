package com.pelronix.embedded;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.pelronix.embedded.Native.NativeSide;
import com.pelronix.embedded.Native.PxEmbedNative;
import com.pelronix.embedded.PxSoftInputDef.PxFloatEditorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

/** The Cover keyboard: the native view's input requests open and close the float editor. */
@RunWith(RobolectricTestRunner.class)
public class PxSoftInputDefTest {
    private static final int VIEW = 9;
    private Activity mActivity;

    @Before
    public void setUp() throws Exception {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        PxEmbedMgr.SetActivity(mActivity);
        PxEmbedMgr.SetEnableKeyboardOverlay(true);
        assertEquals(0, PxEmbedMgr.StartUp(mActivity, 20, "key"));
        NativeSide.bind(VIEW, new PxViewTest.ViewEvents(new ArrayList<>()), null);
    }

    private ActivityController<PxFloatEditorActivity> openEditor(int keyboard, String text) {
        assertTrue(PxEmbedNative.CallJavaViewOnActivateInput(VIEW, keyboard, text, "hint"));
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(PxFloatEditorActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PxFloatEditorActivity.class, intent).setup();
    }

    @Test
    public void editorOpensTakesTextAndFinishBroadcastClosesIt() {
        ActivityController<PxFloatEditorActivity> editor = openEditor(2, "abc");
        EditText text = editor.get().findViewById(R.id.px_edit_text_delegate);
        assertEquals("abc", text.getText().toString());
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, text.getInputType());

        text.setText("abcdef");
        text.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(editor.get().isFinishing());
        editor.pause().stop().destroy();

        ActivityController<PxFloatEditorActivity> second = openEditor(1, null);
        EditText number = second.get().findViewById(R.id.px_edit_text_delegate);
        assertEquals("", number.getText().toString());
        assertEquals(InputType.TYPE_CLASS_NUMBER, number.getInputType());
        assertFalse(second.get().isFinishing());
        assertTrue(PxEmbedNative.CallJavaViewOnDeactivateInput(VIEW));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(second.get().isFinishing());
    }
}
