/*
 * Forwards trace, session and match ids to a CrashReport class and reads its backend device id,
 * all by reflection so that class is optional at runtime. Every failure is logged at debug level
 * and swallowed.
 */
package com.tencent.gcloud.gpm.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class WeSightConnection {
	public static void setConnectionUUids(String traceUuid, String sessionUuid, String matchUuid) {
		try {
			Class<?> crashReport = Class.forName("com.uqm.crashsight.crashreport.CrashReport");
			// All three methods are looked up before any is called, so one missing method means no
			// id is set; a failing call stops the ones after it.
			Method setTraceUUID = crashReport.getMethod("setTraceUUID", String.class);
			Method setSessionUUID = crashReport.getMethod("setSessionUUID", String.class);
			Method setMatchUUID = crashReport.getMethod("setMatchUUID", String.class);
			setTraceUUID.invoke(null, traceUuid);
			setSessionUUID.invoke(null, sessionUuid);
			setMatchUUID.invoke(null, matchUuid);
		} catch (ClassNotFoundException e) {
			GPMLogger.d("set uuid error: " + e.getMessage());
		} catch (NoSuchMethodException e) {
			GPMLogger.d("set uuid error: " + e.getMessage());
		} catch (IllegalAccessException e) {
			GPMLogger.d("set uuid error: " + e.getMessage());
		} catch (InvocationTargetException e) {
			GPMLogger.d("set uuid error: " + e.getMessage());
		}
	}


	public static String GetCSDeviceId() {
		String uuid = "";
		try {
			Class<?> crashReport = Class.forName("com.uqm.crashsight.crashreport.CrashReport");
			// 获取CrashSight deviceId
			Method getBackendDeviceId = crashReport.getMethod("getBackendDeviceId");
			// Stays "" when the class or method is missing or the call fails.
			uuid = (String) getBackendDeviceId.invoke(null);
		} catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
			GPMLogger.d("GetCSDeviceId: " + e.getMessage());
		}

		return uuid;
	}

}
