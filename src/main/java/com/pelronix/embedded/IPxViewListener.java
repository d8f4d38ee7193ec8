package com.pelronix.embedded;

/**
 * Events of a native view, delivered on the main thread by PxEmbedNative's CallJavaView* entries.
 */
public interface IPxViewListener {
	void OnExternalOpen(String strUrl, String strName, String strFeatures, boolean bReplace, IPxExternOpenListener listener);

	void OnExternalClose();

	void OnViewLoaded(int nCode, String strMsg);

	void OnViewDestroy();

	void OnLoadComplete(String strUrl, int nErrorCode);

	void OnInternalError(int nError, String strMsg);

	void OnSetWindowPass(boolean bPass);

	void OnSetWindowPriority(int nPriority);

	void OnEventTransform(EPxTransformType type, int nX, int nY);

	String OnEventPrompt(String strMessage, String strDefaultText);

	Boolean OnEventConfirm(String strMessage);

	void OnMessage(String strMessage);
}
