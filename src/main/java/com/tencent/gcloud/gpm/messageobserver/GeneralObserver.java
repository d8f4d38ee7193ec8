/*
 * Observer that wraps each received string in an ObserverMessage carrying a fixed method name and
 * UI-thread flag, then hands it to the Platform singleton's sendMessage for delivery.
 */
package com.tencent.gcloud.gpm.messageobserver;

import com.tencent.gcloud.gpm.utils.Platform;

public class GeneralObserver implements IMessageObserver {
	
	private String mMethodName;
	private boolean mNeedROUIThread;
	
	public GeneralObserver(String methodName, boolean needRunOnUIThread) {
		mMethodName = methodName;
		mNeedROUIThread = needRunOnUIThread;
	}

	@Override
	public void onMessage(String msg) {
		ObserverMessage observerMsg = new ObserverMessage(mMethodName, msg, mNeedROUIThread);
		Platform.get().sendMessage(observerMsg);
	}
}
