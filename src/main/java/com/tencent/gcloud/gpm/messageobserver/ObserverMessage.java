/*
 * Mutable value object that pairs a target method name with a string payload and a flag saying
 * whether delivery should run on the platform UI thread.
 */
package com.tencent.gcloud.gpm.messageobserver;

import com.tencent.gcloud.gpm.jni.GPMNativeHelper;

public final class ObserverMessage  {
	
	public static final String UNITY_GAME_OBJ_NAME = "UnityGPMCallBackGameObejct";
	public static final Class GPM_NATIVE_HELPER_JNI_ClASS = GPMNativeHelper.class;
	
	public String methodName;
	public String content;
	public boolean needRunOnPlatformUiThread;
	
	public ObserverMessage(String method, String cont, boolean needRunOnUiThread) {
		methodName = method;
		content = cont;
		needRunOnPlatformUiThread = needRunOnUiThread;
	}
	
	
	/**
	 * Valid only when the message and both methodName and content are non-null; an empty string
	 * still counts as valid.
	 */
	public  static boolean isValid(ObserverMessage msg) {
		if (msg == null) {
			return false;
		}

		if (msg.methodName == null || msg.content == null) {
			return false;
		}
		return true;
	}
}
