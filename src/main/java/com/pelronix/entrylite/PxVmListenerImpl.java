package com.pelronix.entrylite;

import com.pelronix.embedded.IPxExternOpenListener;
import com.pelronix.embedded.IPxVmListener;
import com.pelronix.embedded.PxView;

/**
 * Listener of the openplatform SDK VM: a window it opens becomes a gamelet window (a ViewWrapper
 * with its PxView on the activity), whose view id goes back to the VM.
 */
class PxVmListenerImpl implements IPxVmListener {

	@Override
	public int OnExternalOpen(String strUrl, String strName, String strFeatures, boolean bReplace, IPxExternOpenListener listener) {
		ViewWrapper wrapper = ViewWrapperMgr.CreateViewWrapper();
		PxView view = wrapper.CreatePxView();
		if (view == null) {
			ViewWrapperMgr.RemoveViewWrapper(wrapper);
			listener.OnOpened(0, 0, false);
			return 0;
		}
		view.LoadUrl(strUrl);
		listener.OnOpened(wrapper.GetViewId(), wrapper.GetViewId(), true);
		return wrapper.GetViewId();
	}

	@Override
	public void OnExternalClose() {
		Logger.Debug("openplatform vm external close");
	}

	@Override
	public void OnInternalError(int nError, String strMsg) {
		Logger.Error(String.format("openplatform vm error %d %s", nError, strMsg));
	}

	@Override
	public void OnDestroy() {
		Logger.Debug("openplatform vm destroyed");
	}

	@Override
	public void OnLoadComplete(String strUrl, int nErrorCode) {
		Logger.Debug(String.format("openplatform vm loaded %s code %d", strUrl, nErrorCode));
	}

	@Override
	public void OnMessage(String strMessage) {
		Logger.Debug("openplatform vm message " + strMessage);
	}
}
