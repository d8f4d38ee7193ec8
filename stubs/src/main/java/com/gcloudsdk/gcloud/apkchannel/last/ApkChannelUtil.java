// Stand-in for com.gcloudsdk.gcloud.apkchannel.last.ApkChannelUtil (GCloud apk-channel utility, outside code).
package com.gcloudsdk.gcloud.apkchannel.last;

import com.gcloudsdk.gcloud.apkchannel.ApkLayout;

/**
 * Channel in the apk signing block (or the zip comment of an unsigned-block apk). Int results are
 * 1 yes, 0 no, -1 unreadable file.
 */
public final class ApkChannelUtil {

    public static int isSignatureV2Apk(String path) {
        ApkLayout l = ApkLayout.open(path);
        return l == null ? -1 : l.pairs.containsKey(ApkLayout.V2_ID) ? 1 : 0;
    }

    public static int isSignatureV3Apk(String path) {
        ApkLayout l = ApkLayout.open(path);
        return l == null ? -1 : l.pairs.containsKey(ApkLayout.V3_ID) ? 1 : 0;
    }

    public static int isSignatureV2PlusApk(String path) {
        ApkLayout l = ApkLayout.open(path);
        return l == null ? -1 : l.pairs.containsKey(ApkLayout.V2_ID) || l.pairs.containsKey(ApkLayout.V3_ID) ? 1 : 0;
    }

    /**
     * Size of the whole signing block in bytes, -1 without one.
     */
    public static int GetSignatureSize(String path) {
        ApkLayout l = ApkLayout.open(path);
        return l == null ? -1 : (int) l.blockSize;
    }

    public static String readChannel(String path) {
        ApkLayout l = ApkLayout.open(path);
        return l == null ? null : l.channel();
    }

    public static void updateChannel(String path, String channel) throws Exception {
        new ApkLayout(path).writeChannel(channel);
    }

    public static void writeOldCommentToNewFileWithWhiteList(String oldPath, String newPath) {
        writeOldCommentToNewFileWithWhiteListRetunReWriteRes(oldPath, newPath);
    }

    /**
     * Carries the channel of the old apk over to the new one: 0 written, 1 nothing to carry,
     * -1 failure.
     */
    public static int writeOldCommentToNewFileWithWhiteListRetunReWriteRes(String oldPath, String newPath) {
        try {
            String channel = new ApkLayout(oldPath).channel();
            if (channel == null) {
                return 1;
            }
            new ApkLayout(newPath).writeChannel(channel);
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }
}
