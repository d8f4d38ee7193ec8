/*
 * Static pass-through layer with no state of its own. Each method forwards its arguments unchanged
 * to the method of the same name on the imported ApkChannelUtil from the "last" package and
 * returns that result as is. Return codes, side effects on the APK files and any failures all come
 * from that class.
 */
package com.tencent.gcloud.dolphin;

import com.gcloudsdk.gcloud.apkchannel.last.ApkChannelUtil;

/**
 * Declared final, and it holds no fields, so it cannot be subclassed to change the forwarding.
 */
public final class ApkChannelUtilNew {
    public static int isSignatureV2Apk(String apkFilePath) {
        return ApkChannelUtil.isSignatureV2Apk(apkFilePath);
    }

    public static int isSignatureV3Apk(String apkFilePath) {
        return ApkChannelUtil.isSignatureV3Apk(apkFilePath);
    }

    public static int isSignatureV2PlusApk(String apkFilePath) {
        return ApkChannelUtil.isSignatureV2PlusApk(apkFilePath);
    }

    public static int GetSignatureSize(String apkFilePath) {
        return ApkChannelUtil.GetSignatureSize(apkFilePath);
    }

    public static String readChannel(String filePath) {
        return ApkChannelUtil.readChannel(filePath);
    }

    public static void writeOldCommentToNewFileWithWhiteList(String oldApkFilePath, String newApkFilePath) {
        ApkChannelUtil.writeOldCommentToNewFileWithWhiteList(oldApkFilePath, newApkFilePath);
    }

    /**
     * Does the same copy as writeOldCommentToNewFileWithWhiteList but hands back the delegate's
     * int result, for callers that must know the outcome.
     */
    public static int writeOldCommentToNewFileWithWhiteListRetunReWriteRes(String oldApkFilePath, String newApkFilePath) {
        return ApkChannelUtil.writeOldCommentToNewFileWithWhiteListRetunReWriteRes(oldApkFilePath, newApkFilePath);
    }

    /**
     * Only this method declares a checked exception; every other delegate here reports through its
     * return value or not at all.
     */
    public static void updateChannel(String filePath, String channel) throws Exception {
        ApkChannelUtil.updateChannel(filePath, channel);
    }
}
