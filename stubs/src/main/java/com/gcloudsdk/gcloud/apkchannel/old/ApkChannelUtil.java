// Stand-in for com.gcloudsdk.gcloud.apkchannel.old.ApkChannelUtil (GCloud apk-channel utility, outside code).
package com.gcloudsdk.gcloud.apkchannel.old;

import com.gcloudsdk.gcloud.apkchannel.ApkLayout;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Offsets and sizes of the apk parts (-1 when absent or unreadable) and the channel pair of the
 * signing block, by the pair id that holds it.
 */
public final class ApkChannelUtil {

    public static int isSignatureV2Apk(String path) {
        return com.gcloudsdk.gcloud.apkchannel.last.ApkChannelUtil.isSignatureV2Apk(path);
    }

    /** The channel is the pair CHANNEL_ID; other pairs belong to others and are left alone. */
    private static Integer channelPairId(ApkLayout l) {
        return l.pairs.containsKey(ApkLayout.CHANNEL_ID) ? ApkLayout.CHANNEL_ID : null;
    }

    public static long getV2ChannelOffset(String path) {
        ApkLayout l = ApkLayout.open(path);
        Integer id = l == null ? null : channelPairId(l);
        return id == null ? -1 : l.valueOffsets.get(id);
    }

    public static long getV2ChannelSize(String path) {
        ApkLayout l = ApkLayout.open(path);
        Integer id = l == null ? null : channelPairId(l);
        return id == null ? -1 : l.pairs.get(id).length;
    }

    public static long getV2SignBlockOffset(String path) {
        ApkLayout l = ApkLayout.open(path);
        return l == null ? -1 : l.blockOffset;
    }

    public static long getV2SignBlockSize(String path) {
        ApkLayout l = ApkLayout.open(path);
        return l == null ? -1 : l.blockSize;
    }

    public static long getCDFHOffset(String path) {
        ApkLayout l = ApkLayout.open(path);
        return l == null ? -1 : l.cdOffset;
    }

    public static long getCDFHSize(String path) {
        ApkLayout l = ApkLayout.open(path);
        return l == null ? -1 : l.cdSize;
    }

    public static long getEOCDOffset(String path) {
        ApkLayout l = ApkLayout.open(path);
        return l == null ? -1 : l.eocdOffset;
    }

    public static long getEOCDSize(String path) {
        ApkLayout l = ApkLayout.open(path);
        return l == null ? -1 : l.eocdSize;
    }

    /**
     * Stores info under pair id channelId (the channel when that is CHANNEL_ID); false when the apk
     * has no signing block.
     */
    public static boolean updateV2ChannelInfo(int channelId, String channelInfo, String path) throws Exception {
        ApkLayout l = new ApkLayout(path);
        if (!l.hasBlock()) {
            return false;
        }
        l.pairs.put(channelId, channelInfo.getBytes(StandardCharsets.UTF_8));
        l.writeBlock();
        return true;
    }

    public static int getV2ChannelId(String path) throws IOException {
        Integer id = channelPairId(new ApkLayout(path));
        return id == null ? -1 : id;
    }

    public static String getV2ChannelValue(String path) throws IOException {
        ApkLayout l = new ApkLayout(path);
        Integer id = channelPairId(l);
        return id == null ? null : new String(l.pairs.get(id), StandardCharsets.UTF_8);
    }

    public static String readChannel(String path) throws IOException {
        return new ApkLayout(path).channel();
    }

    public static void updateChannel(String path, String channel) throws Exception {
        com.gcloudsdk.gcloud.apkchannel.last.ApkChannelUtil.updateChannel(path, channel);
    }

    public static void writeOldCommentToNewFile(String oldPath, String newPath) throws Exception {
        new ApkLayout(newPath).writeComment(new ApkLayout(oldPath).comment);
    }

    public static void writeOldCommentToNewFileWithWhiteList(String oldPath, String newPath) throws Exception {
        writeOldCommentToNewFileWithWhiteListRetunReWriteRes(oldPath, newPath);
    }

    /**
     * Carries the channel (pair or comment) over: 0 written, 1 nothing to carry.
     */
    public static int writeOldCommentToNewFileWithWhiteListRetunReWriteRes(String oldPath, String newPath) throws Exception {
        ApkLayout old = new ApkLayout(oldPath);
        Integer id = channelPairId(old);
        ApkLayout target = new ApkLayout(newPath);
        if (id != null && target.hasBlock()) {
            target.pairs.put(id, old.pairs.get(id));
            target.writeBlock();
            return 0;
        }
        if (old.comment.length > 0) {
            target.writeComment(old.comment);
            return 0;
        }
        return 1;
    }

    public static void clearChannel(String path) throws Exception {
        ApkLayout l = new ApkLayout(path);
        Integer id = channelPairId(l);
        if (id != null) {
            l.pairs.remove(id);
            l.writeBlock();
        }
        if (l.comment.length > 0) {
            new ApkLayout(path).writeComment(new byte[0]);
        }
    }
}
