package com.pelronix.embedded;

/**
 * A custom keyboard that takes over from PxInputSystem's own; typed text goes to the listener.
 */
public interface IPxInputDelegate {
	boolean OnActivateInput(EPxKeyBoardType type, String text, String hintText, IPxInputTextListener listener);

	boolean OnDeactivateInput();
}
