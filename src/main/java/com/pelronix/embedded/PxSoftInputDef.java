/*
 * Implements Cover-mode input. showInput starts PxFloatEditorActivity with the source text and an
 * input-type code as extras. The activity shows a bottom-anchored edit text, records itself in a
 * static field, and reports its final text to PxInputSystem.OnKeyboardInput when it is destroyed.
 * hideInput sends a package-scoped broadcast, and FinishActivityReceiver answers it by finishing
 * the recorded activity. IsKeyboardVisible reads the same static field.
 */
package com.pelronix.embedded;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

public class PxSoftInputDef {
	private Context mContext;
	private boolean mShowKeyboard;

	public PxSoftInputDef(Context context) {
		mContext = context;
		mShowKeyboard = false;
	}

	public void showInput(String sourceText) {
		showInput(1, sourceText);
	}

	/**
	 * Codes 3 and 4 become text and number password types in the activity; any other value is used
	 * as a raw InputType.
	 */
	public void showInput(int inputType, String sourceText) {
		Intent intent = new Intent();
		intent.setClass(mContext, PxFloatEditorActivity.class);
		if (sourceText == null) {
			// A null source text becomes empty, so the activity always receives a string extra.
			sourceText = "";
		}
		intent.putExtra("PX_SOURCE_TEXT", sourceText);
		intent.putExtra("PX_INPUT_TYPE", inputType);
		// PxInputSystem passes its Activity here, so the activity starts in the current task with
		// no extra flags.
		mContext.startActivity(intent);
	}

	/**
	 * Works only if FinishActivityReceiver is registered for this action (the manifest does).
	 */
	public void hideInput() {
		Intent intent = new Intent();
		intent.setAction(PxFloatEditorActivity.RECEIVER_ACTION_FINISH_PxFloatEditorActivity);
		// The receiver is declared in the manifest, which gets no implicit broadcast from API 26 on.
		intent.setPackage(mContext.getPackageName());
		mContext.sendBroadcast(intent);
	}

	public boolean IsKeyboardVisible() {
		// True from the editor's onCreate until that same instance is destroyed.
		return PxFloatEditorActivity.gCurrentEditorActivity != null;
	}

	public static class PxFloatEditorActivity extends Activity {
		static final String RECEIVER_ACTION_FINISH_PxFloatEditorActivity = "receiver_action_finish_";
		/**
		 * Points at the most recently created editor. onDestroy clears it only if it still points
		 * at itself, so destroying an older instance does not hide a newer one.
		 */
		static PxFloatEditorActivity gCurrentEditorActivity;
		PxOverlayedEditText mET;
		

		@Override
		public void onCreate(Bundle icicle) {
			super.onCreate(icicle);
			setContentView(R.layout.px_soft_input_delegate);
			mET = (PxOverlayedEditText) findViewById(R.id.px_edit_text_delegate);
			modifyEditTextAttribute(mET, this.getIntent());
			mET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					// Done closes the editor, and returning true also consumes every other editor
					// action.
					if (actionId == EditorInfo.IME_ACTION_DONE) {
						finish(); 
					}
					return true;
				}
			});

			// -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so together with the bottom gravity the
			// window is a full-width strip at the bottom of the screen.
			getWindow().setLayout(-1, -2);
			getWindow().setGravity(Gravity.BOTTOM);
			gCurrentEditorActivity = this;
		}

		@Override
		protected void onDestroy() {
			if (gCurrentEditorActivity == this) {
				gCurrentEditorActivity = null;
			}
			// Reports the text as finished with both result flags true, however the activity was
			// closed: Done, back or broadcast.
			PxInputSystem.OnKeyboardInput(mET.getText().toString(), true, true,
					true);
			super.onDestroy();
		}

		private void modifyEditTextAttribute(EditText et, Intent intent) {
			if (intent != null) {
				String sourceText = intent.getStringExtra("PX_SOURCE_TEXT");
				et.setText(sourceText);
				int inputType = intent.getIntExtra("PX_INPUT_TYPE", 1);
				// Code 4 gives a numeric password and 3 a text password; codes 1 and 2 pass
				// through unchanged.
				if (inputType == 4) {
					inputType = InputType.TYPE_CLASS_NUMBER
							| InputType.TYPE_NUMBER_VARIATION_PASSWORD;
				} else if (inputType == 3) {
					inputType = InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD;
				}
				et.setSelection(mET.getText().length());
				et.setInputType(inputType);
			}
			// Focus is taken so that, once the window gains focus, PxOverlayedEditText shows the
			// keyboard.
			et.requestFocus();
		}

		public static class FinishActivityReceiver extends BroadcastReceiver {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Acts only on its own action string; other intents are ignored.
				if (RECEIVER_ACTION_FINISH_PxFloatEditorActivity.equals(intent
						.getAction())) {
					if (gCurrentEditorActivity != null) {
						gCurrentEditorActivity.finish();
					}
				}
			}
		}
	}
}
