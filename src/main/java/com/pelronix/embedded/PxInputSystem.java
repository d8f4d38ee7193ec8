/*
 * Routes soft-keyboard requests from native views to one of three paths: an installed delegate, a
 * floating editor activity (Cover mode), or a hidden edit text attached to the activity's decor
 * view (NoCover mode). The static fields hold the keyboard mode, the delegate, the helper for the
 * current mode, the id of the view that owns input, and an init flag. The four On* entry points
 * call Init lazily with PxEmbedMgr's activity when the flag is false. Text typed by the user comes
 * back through OnKeyboardInput and goes to PxEmbedNative tagged with the current view id.
 */
package com.pelronix.embedded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.pelronix.embedded.Native.PxEmbedNative;

public class PxInputSystem {
	// 默认
	public static final int EPxInputKeyBoard_Default = 0;
	// 数字
	public static final int EPxInputKeyBoard_Number = 1;
	// 密码
	public static final int EPxInputKeyBoard_Password = 2;

	/**
	 * Read by Init to decide which helper to build. Changing it after Init does not build the
	 * other helper, so Cover calls with no PxSoftInputDef fall through to the hidden edit text
	 * path.
	 */
	static PxKeyboardType gInputType = PxKeyboardType.NoCover;
	private static IPxInputDelegate gIPxInputDelegate;

	private static PxInputEditText gInputEditText;
	private static PxSoftInputDef gSoftInputDef;
	// 当前激活软键盘的窗口
	private static int gIntCurrentViewId;
	
	/**
	 * Set only when Init finishes without an exception, so a failed Init is retried on the next
	 * On* call.
	 */
	private static boolean gBeInit;

	public static void Init(Activity activity) {
		try {
			// The decor view is cast to FrameLayout; if that cast throws, the catch below logs it
			// and gBeInit stays false.
			if (gInputType == PxKeyboardType.NoCover) {
				// The null check keeps repeated Init calls from adding a second edit text to the
				// decor view.
				if (null == gInputEditText) {
					PxInputEditText editText = new PxInputEditText(activity);
					FrameLayout layout = (FrameLayout) activity.getWindow()
							.getDecorView();
					layout.addView(editText);
					gInputEditText = editText;
				}
			} else {
				if (null == gSoftInputDef)
					gSoftInputDef = new PxSoftInputDef(activity);
			}
			gBeInit = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void UnInit() {
		// Captured before the field is cleared, because the runnable that disposes it runs later
		// on the main thread.
		final PxInputEditText tempInputEditText = gInputEditText;
		if (gInputType == PxKeyboardType.NoCover) {
			Handler handler = new Handler(Looper.getMainLooper());
			Runnable runnable = new Runnable() {

				@Override
				public void run() {
					try {
						if (tempInputEditText != null) {
							tempInputEditText.Dispose();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			handler.post(runnable);

			// Cleared at once, so calls made before the posted dispose runs already find no edit
			// text and DefaultActivateInput returns false.
			gInputEditText = null;
		} else {
			gSoftInputDef = null;
		}
		gBeInit = false;
	}

	public static void SetInputDelegate(IPxInputDelegate iIPxInputDelegate) {
		gIPxInputDelegate = iIPxInputDelegate;
	}

	public static void SetKeyboardType(PxKeyboardType inputType) {
		gInputType = inputType;
	}

	public static PxKeyboardType GetKeyboardType() {
		return gInputType;
	}

	/**
	 * Fills the hidden edit text, focuses it and asks the input method manager to show the
	 * keyboard; returns that request's result, or false when there is no edit text or anything
	 * throws.
	 */
	private static boolean DefaultActivateInput(EPxKeyBoardType type,
			String text, String matteDescribleText) {
		try {
			if (null != gInputEditText) {
				gInputEditText.setText(text == null ? "" : text);
				// Puts the cursor after the last character, e.g. text "abc" gives selection index
				// 3.
				gInputEditText.setSelection(gInputEditText.length());
				gInputEditText.requestFocus();
				InputMethodManager imm = (InputMethodManager) PxEmbedMgr
						.GetMainContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				if (null != imm) {
					return imm.showSoftInput(gInputEditText,
							InputMethodManager.SHOW_IMPLICIT);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private static boolean DefaultDeactivateInput() {
		boolean result = false;
		try {
			if (null != gInputEditText) {
				InputMethodManager imm = (InputMethodManager) PxEmbedMgr
						.GetMainContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				if (null != imm) {
					// Hides using the edit text's window token; HIDE_IMPLICIT_ONLY matches the
					// SHOW_IMPLICIT used to show it.
					result = imm.hideSoftInputFromWindow(
							gInputEditText.getWindowToken(),
							InputMethodManager.HIDE_IMPLICIT_ONLY);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static boolean OnActivateInput(int intViewId, EPxKeyBoardType type,
			String text, String matteDescribleText) {
		try {
			if(!gBeInit)
				Init(PxEmbedMgr.GetActivity());
			// Stored before dispatch so text coming back through OnKeyboardInput is sent to this
			// view.
			gIntCurrentViewId = intViewId;

			if (null != gIPxInputDelegate) {
				// A delegate takes priority over both built-in modes; its listener forwards every
				// text update to OnKeyboardInput.
				return gIPxInputDelegate.OnActivateInput(type, text,
						matteDescribleText, new IPxInputTextListener() {

							@Override
							public void OnInputText(String text,
									boolean beFinished, boolean bRet,
									boolean resultAvailable) {
								OnKeyboardInput(text, beFinished, bRet,
										resultAvailable);
							}
						});
			} else if (gInputType == PxKeyboardType.Cover
					&& null != gSoftInputDef) {
				// Codes understood by PxFloatEditorActivity: 3 becomes a text password type, while
				// 1 and 2 are used directly as the InputType values TYPE_CLASS_TEXT and
				// TYPE_CLASS_NUMBER.
				int temKeyboardType = 1;
				if (type == EPxKeyBoardType.EPxKeyBoardTypePassword)
					temKeyboardType = 3;
				else if (type == EPxKeyBoardType.EPxKeyBoardTypeNumber)
					temKeyboardType = 2;
				gSoftInputDef.showInput(temKeyboardType, text);
				// Returns true as soon as the activity is requested, without waiting for it to
				// appear.
				return true;
			} else {
				return DefaultActivateInput(type, text, matteDescribleText);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static boolean OnDeactivateInput(int intViewId) {
		try {
			if(!gBeInit)
				Init(PxEmbedMgr.GetActivity());
			// With the id reset to 0, text reported after this point is not forwarded, including
			// the floating editor's final text when hideInput closes it.
			gIntCurrentViewId = 0;

			if (null != gIPxInputDelegate) {
				return gIPxInputDelegate.OnDeactivateInput();
			} else if (gInputType == PxKeyboardType.Cover
					&& gSoftInputDef != null) {
				gSoftInputDef.hideInput();
				return true;
			} else {
				return DefaultDeactivateInput();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only when an exception is caught; deactivation then reports true, whereas
		// activation reports false.
		return true;
	}

	public static void OnKeyboardInput(String text, boolean beFinished,
			boolean bRet, boolean resultAvailable) {
		try {
			if(!gBeInit)
				Init(PxEmbedMgr.GetActivity());
			// An id of 0 means no view owns input, so only positive ids reach native code.
			if (gIntCurrentViewId > 0) {
				PxEmbedNative.ViewKeyBoardInput(gIntCurrentViewId, text,
						beFinished, bRet, resultAvailable);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void OnKeyEvent(int keyCode) {
		try {
			if(!gBeInit)
				Init(PxEmbedMgr.GetActivity());
			if (gIntCurrentViewId > 0) {
				PxEmbedNative.ViewKeyEvent(gIntCurrentViewId, keyCode);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
