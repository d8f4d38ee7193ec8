package com.pelronix.embedded;

/**
 * Cover edits in the floating editor activity over the game; NoCover uses a hidden EditText.
 */
public enum PxKeyboardType {
	Cover,
	NoCover
}
