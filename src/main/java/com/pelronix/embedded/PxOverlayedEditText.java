/*
 * An EditText that shows the soft keyboard whenever its window gains focus and hides it when focus
 * goes away. The floating editor activity relies on this to raise the keyboard without an explicit
 * show call.
 */
package com.pelronix.embedded;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class PxOverlayedEditText extends EditText {

	public PxOverlayedEditText(Context context) {
		super(context);
	}

	public PxOverlayedEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PxOverlayedEditText(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	// 随窗口焦点显示或隐藏软键盘
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		// The superclass runs first so EditText's own focus handling is kept.
		super.onWindowFocusChanged(hasWindowFocus);
		if (hasWindowFocus) {
			((InputMethodManager) this.getContext().getSystemService(
					Context.INPUT_METHOD_SERVICE)).showSoftInput(this, 0);
		} else {
			((InputMethodManager) this.getContext().getSystemService(
					Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
					this.getWindowToken(), 0);
		}
	}
}
