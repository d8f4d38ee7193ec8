package com.pelronix.embedded;

/**
 * Keyboard asked for by a native view; the native side sends the ordinal, in the order of
 * PxInputSystem's EPxInputKeyBoard_* constants.
 */
public enum EPxKeyBoardType {
	EPxKeyBoardTypeDefault,
	EPxKeyBoardTypeNumber,
	EPxKeyBoardTypePassword
}
