package com.pelronix.embedded;

public interface IPxExternOpenListener {
	void OnOpened(int nOpenedId, int nOpenedState, boolean bOpened);
}
