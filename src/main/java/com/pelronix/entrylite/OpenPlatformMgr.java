/*
 * Connects the Java side to the native open-platform library. Initialize prepares the EntryLite
 * cache folder and passes the cache path and entry info to native code. StartUpSdkVM creates a
 * PxVm and pushes a config before loading the binary. It uses the hot-updated cdn files when they
 * pass the hash and version checks, and the embedded asset files otherwise. gSdkAvailable becomes
 * true only when the S2E_SDK_INITIALIZED command reaches the registered handler; ShutdownSdkVM
 * unregisters that handler and destroys the VM. Window events are forwarded unchanged to native
 * calls keyed by view id, and the static state is unsynchronized, which is why calls are kept on
 * the main thread.
 */
package com.pelronix.entrylite;

import android.os.Build;

import com.pelronix.embedded.PxVm;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 线程要求：所有方法必须在主线程调用
 */
class OpenPlatformMgr {
	/**
	 * Null means no VM is running; IsSdkVMStartUp only tests this field.
	 */
	private static PxVm gSdkVm = null;
	/**
	 * Cleared on start and on shutdown and set only by the initialized handler, so it stays false
	 * between StartUpSdkVM and the S2E_SDK_INITIALIZED command.
	 */
	private static boolean gSdkAvailable = false;
	/**
	 * Kept so that ShutdownSdkVM can remove the exact handler instance that was registered.
	 */
	private static ICmdHandler gInitializedCmdHandler = null;

	private static native void nativeInitialize();
	private static native int nativeSetConfig(String config);
	private static native void nativeSetCachePath(String path);
	private static native void nativeSetEntryInfo(String entryInfo);
	private static native void nativeSendMessage(String message);
	private static native void nativeInformWindowLoaded(int viewId, String url, boolean success);
	private static native void nativeInformWindowMessage(int viewId, String message);
	private static native void nativeInformWindowClosed(int viewId);
	private static native void nativeInformWindowOpenRequest(int viewId, String url, String target, String features, boolean isInnerRequest);

	/**
	 * Returns 0 on every path; PxEntryLite treats a nonzero result as failure and calls this once,
	 * before starting the VM.
	 */
	public static int Initialize() {
		nativeInitialize();

		// 外部资源都放在此cachePath之下
		File cachePath = new File(Utils.GetExternalCacheDir(PxEntryLite.GetActivity()), "EntryLite");
		// cdn目录，存放可热更的gameletcore binary与config
		File cdnPath = new File(cachePath, "cdn");
		// check & reset cdn file
		if (cdnPath.exists()) {
			// A plain file named cdn would make mkdirs fail, so it is deleted first and the
			// directory can then be created.
			if (cdnPath.isFile()) {
				cdnPath.delete();
			}
		}
		// ensure cdn directory
		if (!cdnPath.exists()) {
			// Also creates the EntryLite parent if it is missing; the result is not checked.
			cdnPath.mkdirs();
		}

		// Native code gets the EntryLite root, not cdn; StartUpSdkVM rebuilds the same cdn path,
		// so the two path builds must stay in step.
		nativeSetCachePath(cachePath.getAbsolutePath());

		// 设置entryInfo
		try {
			JSONObject entryInfo = new JSONObject();
			entryInfo.put("entryType", "AndroidApp");
			// entryVersion is the Android OS release string, not the app's version.
			entryInfo.put("entryVersion", Build.VERSION.RELEASE);
			// If building the JSON throws, native entry info is skipped and Initialize still
			// returns 0.
			nativeSetEntryInfo(entryInfo.toString());
		} catch (JSONException e) {
		}

		return 0;
	}

	public static int SetConfig(String config) {
		return nativeSetConfig(config);
	}

	public static void SendMessage(String message) {
		nativeSendMessage(message);
	}

	public static void InformWindowLoaded(int viewId, String url, boolean success) {
		nativeInformWindowLoaded(viewId, url, success);
	}

	public static void InformWindowMessage(int viewId, String message) {
		nativeInformWindowMessage(viewId, message);
	}

	public static void InformWindowClosed(int viewId) {
		nativeInformWindowClosed(viewId);
	}

	public static void InformWindowOpenRequest(int viewId, String url, String target, String features, boolean isInnerRequest) {
		nativeInformWindowOpenRequest(viewId, url, target, features, isInnerRequest);
	}

	public static boolean IsSdkAvailable() { 
		return gSdkAvailable; 
	}

	public static boolean IsSdkVMStartUp() {
		return gSdkVm != null;
	}

	public static void StartUpSdkVM() {
		// A second call while a VM exists only logs a warning, so config and binary are loaded
		// once per VM lifetime.
		if (gSdkVm == null) {
			gSdkAvailable = false;
			gSdkVm = new PxVm();
			gSdkVm.SetPxVmListener(new PxVmListenerImpl());
			gSdkVm.Init(true, -1);

			// 尝试load gameletcore binary & config json
			File cachePath = new File(Utils.GetExternalCacheDir(PxEntryLite.GetActivity()), "EntryLite");
			File cdnPath = new File(cachePath, "cdn"); // 热更cdn binary和config，并做有效性校验
			File cdnBinary = new File(cdnPath, "gameletcore.bin");
			File cdnConfig = new File(cdnPath, "config.json");
			File cdnInfo = new File(cdnPath, "cdn.json"); // 包含有效性校验所需信息

			// Config is always set before DoFile, and sources are never mixed: if any cdn check
			// fails, both config and binary come from assets.
			if (ValidateCdnResources(cdnBinary, cdnConfig, cdnInfo)) {
				nativeSetConfig(Utils.ReadSystemFile(cdnConfig.getAbsolutePath()));
				gSdkVm.DoFile(cdnBinary.getAbsolutePath(), -1);
				Logger.Debug("loaded cdn gameletcore binary");
			} else {
				nativeSetConfig(Utils.ReadAssetFile(PxEntryLite.GetActivity(), "openplatform/config.json"));
				gSdkVm.DoFile("asset://openplatform/gameletcore.bin", -1);
				Logger.Debug("loaded embedded gameletcore binary");
			}

			// 监听初始化成功消息
			gInitializedCmdHandler = new ICmdHandler(){
				@Override
    			public void Process(String message) {
    				gSdkAvailable = true;
    			}
			};
			// The message content is ignored; only the arrival of this command marks the SDK
			// available.
			CmdDispatcher.AddCmdHandler(ECommand.S2E_SDK_INITIALIZED, gInitializedCmdHandler);
		} else {
			Logger.Warn("Openplatform vm has been started up");
		}
	}

	public static void ShutdownSdkVM() {
		// Does nothing when no VM is running; removing the handler and clearing the flag makes
		// IsSdkAvailable false after shutdown.
		if (gSdkVm != null) {
			// 移除初始化成功消息监听
			if (gInitializedCmdHandler != null) {
				CmdDispatcher.RemoveCmdHandler(ECommand.S2E_SDK_INITIALIZED, gInitializedCmdHandler);
				gInitializedCmdHandler = null;
			}

			gSdkAvailable = false;
			gSdkVm.Destroy(-1);
			gSdkVm = null;
		}
	}

	/**
	 * True only when all three files exist, both file hashes match cdn.json case-insensitively and
	 * the client version equals serverVersion; any exception, including bad JSON or a missing key,
	 * yields false.
	 */
	private static boolean ValidateCdnResources(File cdnBinary, File cdnConfig, File cdnInfo) {
		boolean allResourceExist = cdnBinary.exists() && cdnConfig.isFile() && cdnInfo.exists();
		if (!allResourceExist) {
			Logger.Warn(String.format("one of cdn resources not found, validate resources failed"));
			return false;
		}

		// 计算binary、config的MD5，与cdn.json中的记录比对
		String binaryMd5 = Utils.HashFile(cdnBinary.getAbsolutePath());
		String configMd5 = Utils.HashFile(cdnConfig.getAbsolutePath());
		// 客户端版本需与cdn.json中的serverVersion一致
		String sdkVersion = LiteClient.GetClientVersion();

		String infoString = Utils.ReadSystemFile(cdnInfo.getAbsolutePath());
		try {
			JSONObject infoJson = new JSONObject(infoString);
			String binaryMd5Info = infoJson.getString("binaryMd5");
			String configMd5Info = infoJson.getString("configMd5");
			String sdkVersionInfo = infoJson.getString("serverVersion");
			// A null hash from HashFile counts as a mismatch.
			if (binaryMd5 == null || !binaryMd5.equalsIgnoreCase(binaryMd5Info)) {
				Logger.Warn(String.format("gameletcore binary md5 not match! hash:%s expected:%s", binaryMd5, binaryMd5Info));
				return false;
			}
			if (configMd5 == null || !configMd5.equalsIgnoreCase(configMd5Info)) {
				Logger.Warn(String.format("gameletcore config md5 not match! hash:%s expected:%s", configMd5, configMd5Info));
				return false;
			}
			// A null client version throws NullPointerException here, which the catch below turns
			// into false.
			if (!sdkVersion.equalsIgnoreCase(sdkVersionInfo)) {
				Logger.Warn(String.format("gameletcore sdk version not match! client:%s server:%s", sdkVersion, sdkVersionInfo));
				return false;
			}
		} catch (Exception e) {
			Logger.Warn(String.format("validate resources failed, error:%s, info:%s", e.getMessage(), infoString));
			return false;
		}

		Logger.Warn("gameletcore cdn resources validated");
		return true;
	}
}
