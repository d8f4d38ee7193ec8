/*
 * Filters and dispatches Java-side log messages and mirrors the native log switches. OutPutLog
 * lets a message through only if Java logging is enabled and the bits for its group and level are
 * set. It then goes to every registered listener, or to Android's Log on the main thread when
 * there are none. The Switch methods update native settings and the local bitmasks together, so
 * the Java filter follows the same choices.
 */
package com.pelronix.embedded;

import android.util.Log;

import com.pelronix.embedded.Native.PxEmbedNative;

import java.io.IOException;
import java.util.ArrayList;

public class PxLog {
	private static String gStrLogTag = "[PelroNix Embedded Java]";
	private static boolean gBeOpenJavaLog = true;
	/**
	 * -1 has every bit set, so all groups and levels pass until a Switch call clears one.
	 */
	private static int gIntSwitchGroup = -1;
	private static int gIntSwitchType = -1;
	// 日志处理
	private static ArrayList<IPxLogListener> gArrayLogListener = new ArrayList<IPxLogListener>();

	private static void DefaultOutPutLog(final EPxLogGroupType eGroup,
			final EPxLogLevelType eLogType, final String strLogText) {
		// The group and level names are put in brackets before the text.
		final String msg = "[" + eGroup.toString() + "][" + eLogType.toString()
				+ "] " + strLogText;
		// Off the main thread the write is posted through CallInMainThread, so it can reach Log
		// after messages sent later from the main thread.
		if (PxEmbedNative.IsInMainThread()) {
			switch (eLogType) {
			case EPxLogLevelDebug:
				Log.d(gStrLogTag, msg);
				break;
			case EPxLogLevelError:
				Log.e(gStrLogTag, msg);
				break;
			case EPxLogLevelWarn:
				Log.w(gStrLogTag, msg);
				break;
			// EPxLogLevelLog and any other level not listed are written at info level.
			default:
				Log.i(gStrLogTag, msg);
				break;
			}
		} else {
			PxEmbedNative.CallInMainThread(new PxEmbedNative.PxMainCall() {
				@Override
				public void CallInMainUI() throws IOException {
					switch (eLogType) {
					case EPxLogLevelDebug:
						Log.d(gStrLogTag, msg);
						break;
					case EPxLogLevelError:
						Log.e(gStrLogTag, msg);
						break;
					case EPxLogLevelWarn:
						Log.w(gStrLogTag, msg);
						break;
					default:
						Log.i(gStrLogTag, msg);
						break;
					}

				}
			});
		}

	}

	private static void CallLogListener(EPxLogGroupType eGroup,
			EPxLogLevelType eLogType, String strLogText) {
		ArrayList<IPxLogListener> copy;
		// Listeners are called from a snapshot taken under the lock, so they can add or remove
		// listeners during the callback and the lock is not held while they run.
		synchronized (gArrayLogListener) {
			copy = new ArrayList<IPxLogListener>(gArrayLogListener);
		}
		for (IPxLogListener iter : copy) {
			iter.LogOutPut(eGroup, eLogType, strLogText);
		}
	}

	/**
	 * Returns its argument so the caller can keep it for RemoveLogListener; the same listener can
	 * be added twice, and each remove takes out one entry.
	 */
	public static IPxLogListener AddLogListener(IPxLogListener iPxLogListener) {
		synchronized (gArrayLogListener) {
			gArrayLogListener.add(iPxLogListener);
			return iPxLogListener;
		}
	}

	public static void RemoveLogListener(IPxLogListener iPxLogListener) {
		synchronized (gArrayLogListener) {
			gArrayLogListener.remove(iPxLogListener);
		}
	}

	public static void EnableJavaLog(boolean beOpen) {
		gBeOpenJavaLog = beOpen;
	}

	public static void EnableJniLog(boolean beOpen) {
		PxEmbedNative.EnableJniLog(beOpen);
	}

	public static void EnableJniLogToJava(boolean beOpen) {
		PxEmbedNative.EnableJniLogToJava(beOpen);
	}

	public static void SwitchJniLogGroup(EPxLogGroupType eGroup, boolean beEnable) {
		PxEmbedNative.SwitchJniLogGroup(eGroup, beEnable);
		if (beEnable) {
			// Bit per enum ordinal, e.g. ordinal 2 sets mask bit 4.
			gIntSwitchGroup |= 1 << eGroup.ordinal();
		} else {
			gIntSwitchGroup &= ~(1 << eGroup.ordinal());
		}
	}

	public static void SwitchJniLogType(EPxLogLevelType eLogType,
			boolean beEnable) {
		PxEmbedNative.SwitchJniLogType(eLogType, beEnable);
		if (beEnable) {
			gIntSwitchType |= 1 << eLogType.ordinal();
		} else {
			gIntSwitchType &= ~(1 << eLogType.ordinal());
		}
	}

	public static boolean OutPutLog(EPxLogGroupType eGroup,
			EPxLogLevelType eLogType, String strLogText) {
		if (!gBeOpenJavaLog)
			return false;
		if ((gIntSwitchGroup & (1 << eGroup.ordinal())) <= 0) {
			return false;
		}
		if ((gIntSwitchType & (1 << eLogType.ordinal())) <= 0) {
			return false;
		}

		// When any listener is present, Android Log is skipped entirely.
		if (gArrayLogListener.size() > 0) {
			CallLogListener(eGroup, eLogType, strLogText);
		} else {
			DefaultOutPutLog(eGroup, eLogType, strLogText);
		}

		return true;
	}

	public static void Debug(String strLogText) {
		OutPutLog(EPxLogGroupType.EPxLogGroupJava,
				EPxLogLevelType.EPxLogLevelDebug, strLogText);
	}

	public static void Log(String strLogText) {
		OutPutLog(EPxLogGroupType.EPxLogGroupJava,
				EPxLogLevelType.EPxLogLevelLog, strLogText);
	}

	public static void Warn(String strLogText) {
		OutPutLog(EPxLogGroupType.EPxLogGroupJava,
				EPxLogLevelType.EPxLogLevelWarn, strLogText);
	}

	public static void Error(String strLogText) {
		OutPutLog(EPxLogGroupType.EPxLogGroupJava,
				EPxLogLevelType.EPxLogLevelError, strLogText);
	}

}
