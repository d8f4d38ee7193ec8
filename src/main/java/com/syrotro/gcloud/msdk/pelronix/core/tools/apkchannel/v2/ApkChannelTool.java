package com.syrotro.gcloud.msdk.pelronix.core.tools.apkchannel.v2;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

/**
 * Reads values written into the APK Signing Block (V2/V3 signing), which sits just before the
 * zip central directory: "size of block" (8 bytes), ID-value pairs (8-byte length, 4-byte id,
 * value), "size of block" again and the magic "APK Sig Block 42". The channel and the Adjust
 * tracker token are UTF-8 values under the ids below. Null when the APK has no such value.
 */
public class ApkChannelTool {
    public static final int CHANNEL_BLOCK_ID = 0x71777777;
    public static final int ADJUST_TRACKER_TOKEN_BLOCK_ID = 0x71777778;

    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final int EOCD_MIN_SIZE = 22;
    private static final String APK_SIG_BLOCK_MAGIC = "APK Sig Block 42";

    public static String readChannel(String apkPath) throws IOException {
        return readValue(apkPath, CHANNEL_BLOCK_ID);
    }

    public static String readAdjustTrackerToken(String apkPath) throws IOException {
        return readValue(apkPath, ADJUST_TRACKER_TOKEN_BLOCK_ID);
    }

    private static String readValue(String apkPath, int id) throws IOException {
        try (RandomAccessFile apk = new RandomAccessFile(apkPath, "r")) {
            long centralDirOffset = findCentralDirOffset(apk);
            if (centralDirOffset < 32) {
                return null;
            }
            byte[] footer = new byte[24];
            apk.seek(centralDirOffset - 24);
            apk.readFully(footer);
            if (!APK_SIG_BLOCK_MAGIC.equals(new String(footer, 8, 16, StandardCharsets.US_ASCII))) {
                return null;
            }
            long blockSize = readLong(footer, 0);
            long pairsStart = centralDirOffset - blockSize;
            long pairsEnd = centralDirOffset - 24;
            if (blockSize < 24 || pairsStart - 8 < 0) {
                throw new IOException("APK Signing Block size out of range: " + blockSize);
            }
            long position = pairsStart;
            byte[] header = new byte[12];
            while (position + 12 <= pairsEnd) {
                apk.seek(position);
                apk.readFully(header);
                long pairLength = readLong(header, 0);
                if (pairLength < 4 || position + 8 + pairLength > pairsEnd) {
                    throw new IOException("APK Signing Block pair length out of range: " + pairLength);
                }
                if (new ZipLong(header, 8).getValue() == (id & 0xffffffffL)) {
                    byte[] value = new byte[(int) (pairLength - 4)];
                    apk.readFully(value);
                    return new String(value, StandardCharsets.UTF_8);
                }
                position += 8 + pairLength;
            }
            return null;
        }
    }

    /**
     * Finds the End of Central Directory record from the end of the file (it may be followed by a
     * comment of up to 65535 bytes) and returns the central directory offset it holds.
     */
    static long findCentralDirOffset(RandomAccessFile apk) throws IOException {
        long length = apk.length();
        if (length < EOCD_MIN_SIZE) {
            throw new IOException("not a zip file");
        }
        int searchSize = (int) Math.min(length, EOCD_MIN_SIZE + 0xffff);
        byte[] tail = new byte[searchSize];
        apk.seek(length - searchSize);
        apk.readFully(tail);
        for (int i = searchSize - EOCD_MIN_SIZE; i >= 0; i--) {
            if (new ZipLong(tail, i).getValue() == EOCD_SIGNATURE) {
                return new ZipLong(tail, i + 16).getValue();
            }
        }
        throw new IOException("zip End of Central Directory not found");
    }

    private static long readLong(byte[] bytes, int offset) {
        return new ZipLong(bytes, offset).getValue() | (new ZipLong(bytes, offset + 4).getValue() << 32);
    }
}
