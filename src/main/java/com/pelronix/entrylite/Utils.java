package com.pelronix.entrylite;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class Utils {
	public static boolean IsInMainThread() {
		return Looper.getMainLooper() == Looper.myLooper();
	}

	/**
	 * Always posts, so the runnable runs after the caller returns, even on the main thread.
	 */
	public static void CallInMainThread(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	/**
	 * The external cache folder, or the internal one when no external storage is mounted.
	 */
	public static File GetExternalCacheDir(Activity activity) {
		File dir = activity.getExternalCacheDir();
		return dir != null ? dir : activity.getCacheDir();
	}

	/**
	 * The file's text, or "" when it cannot be read.
	 */
	public static String ReadSystemFile(String path) {
		try {
			return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			Logger.Warn("ReadSystemFile failed " + path + " " + e.getMessage());
			return "";
		}
	}

	/**
	 * The asset's text, or "" when it cannot be read.
	 */
	public static String ReadAssetFile(Context context, String path) {
		try (InputStream in = context.getAssets().open(path)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			Logger.Warn("ReadAssetFile failed " + path + " " + e.getMessage());
			return "";
		}
	}

	/**
	 * MD5 of the file as lowercase hex, or null when it cannot be read.
	 */
	public static String HashFile(String path) {
		try (InputStream in = new FileInputStream(path)) {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				md5.update(buffer, 0, n);
			}
			StringBuilder hex = new StringBuilder();
			for (byte b : md5.digest()) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (IOException | NoSuchAlgorithmException e) {
			Logger.Warn("HashFile failed " + path + " " + e.getMessage());
			return null;
		}
	}
}
