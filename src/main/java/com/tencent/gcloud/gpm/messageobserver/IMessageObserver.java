/*
 * Callback contract for receiving one string message at a time.
 */
package com.tencent.gcloud.gpm.messageobserver;

public interface IMessageObserver {
	
	void onMessage(String msg);
}
