package com.pelronix.embedded.Native;

import com.pelronix.embedded.IPxViewListener;
import com.pelronix.embedded.SubView.IPxViewDrawListener;

/**
 * The two listeners bound to one native view id.
 */
public class PxNativeViewProxy {
	private final IPxViewListener mViewListener;
	private final IPxViewDrawListener mDrawListener;

	public PxNativeViewProxy(IPxViewListener viewListener, IPxViewDrawListener drawListener) {
		mViewListener = viewListener;
		mDrawListener = drawListener;
	}

	public IPxViewListener getViewListener() {
		return mViewListener;
	}

	public IPxViewDrawListener getDrawListener() {
		return mDrawListener;
	}
}
