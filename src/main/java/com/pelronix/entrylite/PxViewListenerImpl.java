/*
 * Adapts one PxView's callbacks to OpenPlatformMgr and tags each with the owning wrapper's view
 * id. Open requests, page messages, load results and destruction are forwarded. An external close
 * removes the wrapper from ViewWrapperMgr and destroys its view; the other callbacks do nothing.
 */
package com.pelronix.entrylite;

import com.pelronix.embedded.EPxTransformType;
import com.pelronix.embedded.IPxExternOpenListener;
import com.pelronix.embedded.IPxViewListener;

/**
 * PxView事件监听
 */
class PxViewListenerImpl implements IPxViewListener {

	/**
	 * One listener per wrapper, created in ViewWrapper.CreatePxView.
	 */
	private ViewWrapper wrapper = null;

	public PxViewListenerImpl(ViewWrapper wrapper) {
		this.wrapper = wrapper;
	}

	/**
	 * 外部链接事件
	 */
	@Override
	public void OnExternalOpen(String strLink, String strTarget, String strFeatures, boolean isInnerRequest, IPxExternOpenListener listener) {
		// 直接把请求发给openplatform处理
		OpenPlatformMgr.InformWindowOpenRequest(wrapper.GetViewId(), strLink, strTarget, strFeatures, isInnerRequest);
	}

	/**
	 * 外部关闭事件
	 */
	@Override
	public void OnExternalClose() {
		// 移除wrapper缓存
		ViewWrapperMgr.RemoveViewWrapper(wrapper);
		// The wrapper is removed before its view is destroyed; its view id is fixed, so
		// OnViewDestroy can still report it.
		wrapper.DestroyPxView();

		// 这里不通知openplatform,通知在OnViewDestroy中进行
	}

	/**
	 * view加载完毕
	 */
	@Override
	public void OnViewLoaded(int viewId, String strToURL) {
		
	}

	/**
	 * view销毁
	 */
	@Override
	public void OnViewDestroy() {
		OpenPlatformMgr.InformWindowClosed(wrapper.GetViewId());
	}

	/**
	 * 检测窗口加载是否成功
	 */
	@Override
	public void OnLoadComplete(String url, int code) {
		// Only code 0 counts as success; any other code, such as -1, is reported as false.
		OpenPlatformMgr.InformWindowLoaded(wrapper.GetViewId(), url, code == 0);
	}

	/**
	 * 内部错误
	 */
	@Override
	public void OnInternalError(int code, String message) {
		Logger.Error(message);
	}

	@Override
	public void OnSetWindowPass(boolean pass) {
	}

	@Override
	public void OnSetWindowPriority(int priority) {
	}

	@Override
	public void OnEventTransform(EPxTransformType type, int x, int y) {
	}

	@Override
	public String OnEventPrompt(String strMessage, String strDefault) {
		return null;
	}

	@Override
	public Boolean OnEventConfirm(String strMessage) {
		return null;
	}

	@Override
	public void OnMessage(String message) {
		// Page messages go to the open platform tagged with this wrapper's view id.
		OpenPlatformMgr.InformWindowMessage(wrapper.GetViewId(), message);
	}

}
