package com.pelronix.embedded;

/**
 * Events of a script VM, delivered by PxEmbedNative's CallJavaVm* entries on the native caller's
 * thread.
 */
public interface IPxVmListener {
	int OnExternalOpen(String strUrl, String strName, String strFeatures, boolean bReplace, IPxExternOpenListener listener);

	void OnExternalClose();

	void OnInternalError(int nError, String strMsg);

	void OnDestroy();

	void OnLoadComplete(String strUrl, int nErrorCode);

	void OnMessage(String strMessage);
}
