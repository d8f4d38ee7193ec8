package com.pelronix.embedded;

public interface IPxInputTextListener {
	void OnInputText(String text, boolean beFinished, boolean bRet, boolean resultAvailable);
}
