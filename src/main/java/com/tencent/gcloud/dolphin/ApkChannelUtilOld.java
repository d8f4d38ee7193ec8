/*
 * Static pass-through over the ApkChannelUtil class from the "old" package: every method forwards
 * its arguments unchanged and returns the delegate's result. Beyond reading, updating and clearing
 * the channel, it exposes offset and size getters for the V2 sign block, the channel entry, the
 * CDFH and the EOCD regions. Each of these takes only a file path, and no state is kept here
 * between calls. The layout getters and isSignatureV2Apk declare no checked exceptions, while the
 * channel read and write methods do.
 */
package com.tencent.gcloud.dolphin;

import com.gcloudsdk.gcloud.apkchannel.old.ApkChannelUtil;

import java.io.IOException;

public class ApkChannelUtilOld {
	public static int isSignatureV2Apk(String apkFilePath) {
		return ApkChannelUtil.isSignatureV2Apk(apkFilePath);
	}

	/**
	 * Each Offset/Size pair describes one region of the file; the values are whatever the delegate
	 * computes for that path.
	 */
	public static long getV2ChannelOffset(String apkFilePath) {
		return ApkChannelUtil.getV2ChannelOffset(apkFilePath);
	}

	public static long getV2ChannelSize(String apkFilePath) {
		return ApkChannelUtil.getV2ChannelSize(apkFilePath);
	}

	public static long getV2SignBlockOffset(String apkFilePath) {
		return ApkChannelUtil.getV2SignBlockOffset(apkFilePath);
	}

	public static long getV2SignBlockSize(String apkFilePath) {
		return ApkChannelUtil.getV2SignBlockSize(apkFilePath);
	}

	public static long getCDFHOffset(String apkFilePath) {
		return ApkChannelUtil.getCDFHOffset(apkFilePath);
	}

	public static long getCDFHSize(String apkFilePath) {
		return ApkChannelUtil.getCDFHSize(apkFilePath);
	}

	public static long getEOCDOffset(String apkFilePath) {
		return ApkChannelUtil.getEOCDOffset(apkFilePath);
	}

	public static long getEOCDSize(String apkFilePath) {
		return ApkChannelUtil.getEOCDSize(apkFilePath);
	}

	/**
	 * Takes a numeric id alongside the text, which matches getV2ChannelId and getV2ChannelValue
	 * reading the two parts back separately; the boolean comes straight from the delegate.
	 */
	public static boolean updateV2ChannelInfo(int channelId, String channelInfo, String apkFilePath) throws Exception {
		return ApkChannelUtil.updateV2ChannelInfo(channelId, channelInfo, apkFilePath);
	}

	public static int getV2ChannelId(String apkFilePath) throws IOException {
		return ApkChannelUtil.getV2ChannelId(apkFilePath);
	}

	public static String getV2ChannelValue(String apkFilePath) throws IOException {
		return ApkChannelUtil.getV2ChannelValue(apkFilePath);
	}

	/**
	 * Unlike the "last" wrapper of the same name, this one declares IOException, so callers must
	 * catch it.
	 */
	public static String readChannel(String apkFilePath) throws IOException {
		return ApkChannelUtil.readChannel(apkFilePath);
	}

	public static void updateChannel(String apkFilePath, String channel) throws Exception {
		ApkChannelUtil.updateChannel(apkFilePath, channel);
	}

	public static void writeOldCommentToNewFile(String oldApkFilePath, String newApkFilePath) throws Exception {
		ApkChannelUtil.writeOldCommentToNewFile(oldApkFilePath, newApkFilePath);
	}

	/**
	 * Same copy as writeOldCommentToNewFile, routed to the delegate's white-list variant.
	 */
	public static void writeOldCommentToNewFileWithWhiteList(String oldApkFilePath, String newApkFilePath) throws Exception {
		ApkChannelUtil.writeOldCommentToNewFileWithWhiteList(oldApkFilePath, newApkFilePath);
	}

	/**
	 * Same as the void white-list copy but returns the delegate's int result.
	 */
	public static int writeOldCommentToNewFileWithWhiteListRetunReWriteRes(String oldApkFilePath, String newApkFilePath) throws Exception {
		return ApkChannelUtil.writeOldCommentToNewFileWithWhiteListRetunReWriteRes(oldApkFilePath, newApkFilePath);
	}

	public static void clearChannel(String apkFilePath) throws Exception {
		ApkChannelUtil.clearChannel(apkFilePath);
	}
}
