package com.pelronix.embedded;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Hidden editor for the NoCover keyboard: PxInputSystem adds it to the decor view and focuses it;
 * each edit goes to PxInputSystem.OnKeyboardInput (finished on the IME's done action) and each key
 * press to PxInputSystem.OnKeyEvent.
 */
public class PxInputEditText extends EditText {

	public PxInputEditText(Activity activity) {
		super(activity);
		setLayoutParams(new FrameLayout.LayoutParams(1, 1));
		setAlpha(0f);
		setSingleLine(true);
		setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				PxInputSystem.OnKeyboardInput(s.toString(), false, false, true);
			}
		});
		setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				PxInputSystem.OnKeyboardInput(getText().toString(), true, true, true);
				return true;
			}
		});
		setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					PxInputSystem.OnKeyEvent(keyCode);
				}
				return false;
			}
		});
	}

	public void Dispose() {
		if (getParent() instanceof ViewGroup) {
			((ViewGroup) getParent()).removeView(this);
		}
	}
}
