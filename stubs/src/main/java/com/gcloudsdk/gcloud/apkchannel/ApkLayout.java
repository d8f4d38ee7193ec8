// Stand-in for the GCloud apk-channel utility's internals (outside code): layout of an apk file.
package com.gcloudsdk.gcloud.apkchannel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the end-of-central-directory record, the central directory and the apk signing block
 * (id-value pairs) of a zip file, and rewrites the block or the zip comment. The channel is kept
 * as the pair CHANNEL_ID in the signing block, or in the zip comment when there is no block.
 */
public final class ApkLayout {
    public static final int V2_ID = 0x7109871a;
    public static final int V3_ID = 0xf05368c0;
    public static final int CHANNEL_ID = 0x43484e4c;
    private static final byte[] MAGIC = "APK Sig Block 42".getBytes(StandardCharsets.US_ASCII);

    public final String path;
    public long eocdOffset;
    public long eocdSize;
    public long cdOffset;
    public long cdSize;
    public long blockOffset = -1;
    public long blockSize = -1;
    public byte[] comment = new byte[0];
    public final Map<Integer, byte[]> pairs = new LinkedHashMap<>();
    public final Map<Integer, Long> valueOffsets = new LinkedHashMap<>();

    public ApkLayout(String path) throws IOException {
        this.path = path;
        try (RandomAccessFile f = new RandomAccessFile(path, "r")) {
            long len = f.length();
            for (long pos = len - 22; pos >= Math.max(0, len - 22 - 0xffff); pos--) {
                if (readInt(f, pos) == 0x06054b50 && pos + 22 + readShort(f, pos + 20) == len) {
                    eocdOffset = pos;
                    break;
                }
                if (pos == 0) {
                    throw new IOException("not a zip file: " + path);
                }
            }
            if (readInt(f, eocdOffset) != 0x06054b50) {
                throw new IOException("not a zip file: " + path);
            }
            eocdSize = len - eocdOffset;
            cdSize = readInt(f, eocdOffset + 12) & 0xffffffffL;
            cdOffset = readInt(f, eocdOffset + 16) & 0xffffffffL;
            comment = new byte[readShort(f, eocdOffset + 20)];
            f.seek(eocdOffset + 22);
            f.readFully(comment);
            if (cdOffset >= 24) {
                byte[] magic = new byte[16];
                f.seek(cdOffset - 16);
                f.readFully(magic);
                if (java.util.Arrays.equals(magic, MAGIC)) {
                    long size = readLong(f, cdOffset - 24);
                    blockOffset = cdOffset - size - 8;
                    blockSize = size + 8;
                    long pos = blockOffset + 8;
                    while (pos < cdOffset - 24) {
                        long pairLen = readLong(f, pos);
                        int id = readInt(f, pos + 8);
                        byte[] value = new byte[(int) (pairLen - 4)];
                        f.seek(pos + 12);
                        f.readFully(value);
                        pairs.put(id, value);
                        valueOffsets.put(id, pos + 12);
                        pos += 8 + pairLen;
                    }
                }
            }
        }
    }

    /**
     * The layout of the file, or null when it cannot be read as a zip.
     */
    public static ApkLayout open(String path) {
        try {
            return new ApkLayout(path);
        } catch (Exception e) {
            return null;
        }
    }

    public boolean hasBlock() {
        return blockOffset >= 0;
    }

    /**
     * The channel pair's text, else a non-empty zip comment, else null.
     */
    public String channel() {
        byte[] value = pairs.get(CHANNEL_ID);
        if (value != null) {
            return new String(value, StandardCharsets.UTF_8);
        }
        return comment.length > 0 ? new String(comment, StandardCharsets.UTF_8) : null;
    }

    /**
     * Writes the channel where this file keeps it; null removes it.
     */
    public void writeChannel(String channel) throws IOException {
        if (hasBlock()) {
            if (channel == null) {
                pairs.remove(CHANNEL_ID);
            } else {
                pairs.put(CHANNEL_ID, channel.getBytes(StandardCharsets.UTF_8));
            }
            writeBlock();
        } else {
            writeComment(channel == null ? new byte[0] : channel.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Rewrites the file with the current pairs as its signing block; entries and central
     * directory stay byte for byte, only the directory offset in the end record moves.
     */
    public void writeBlock() throws IOException {
        long pairsLen = 0;
        for (byte[] v : pairs.values()) {
            pairsLen += 12 + v.length;
        }
        long size = pairsLen + 24;
        ByteBuffer block = ByteBuffer.allocate((int) (size + 8)).order(ByteOrder.LITTLE_ENDIAN);
        block.putLong(size);
        for (Map.Entry<Integer, byte[]> e : pairs.entrySet()) {
            block.putLong(4 + e.getValue().length).putInt(e.getKey()).put(e.getValue());
        }
        block.putLong(size).put(MAGIC);
        long start = hasBlock() ? blockOffset : cdOffset;
        File tmp = new File(path + ".tmp");
        try (RandomAccessFile in = new RandomAccessFile(path, "r");
             FileOutputStream out = new FileOutputStream(tmp)) {
            copy(in, 0, start, out);
            out.write(block.array());
            copy(in, cdOffset, cdSize, out);
            byte[] eocd = new byte[(int) eocdSize];
            in.seek(eocdOffset);
            in.readFully(eocd);
            ByteBuffer.wrap(eocd).order(ByteOrder.LITTLE_ENDIAN).putInt(16, (int) (start + block.capacity()));
            out.write(eocd);
        }
        replace(tmp);
    }

    public void writeComment(byte[] newComment) throws IOException {
        try (RandomAccessFile f = new RandomAccessFile(path, "rw")) {
            f.setLength(eocdOffset + 22);
            f.seek(eocdOffset + 20);
            f.write(newComment.length & 0xff);
            f.write((newComment.length >> 8) & 0xff);
            f.write(newComment);
        }
    }

    private void replace(File tmp) throws IOException {
        File target = new File(path);
        if (!target.delete() || !tmp.renameTo(target)) {
            throw new IOException("cannot replace " + path);
        }
    }

    private static void copy(RandomAccessFile in, long from, long len, FileOutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        in.seek(from);
        while (len > 0) {
            int n = in.read(buf, 0, (int) Math.min(buf.length, len));
            if (n < 0) {
                throw new IOException("short file");
            }
            out.write(buf, 0, n);
            len -= n;
        }
    }

    private static int readShort(RandomAccessFile f, long pos) throws IOException {
        f.seek(pos);
        return f.read() | (f.read() << 8);
    }

    private static int readInt(RandomAccessFile f, long pos) throws IOException {
        byte[] b = new byte[4];
        f.seek(pos);
        f.readFully(b);
        return ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

    private static long readLong(RandomAccessFile f, long pos) throws IOException {
        byte[] b = new byte[8];
        f.seek(pos);
        f.readFully(b);
        return ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).getLong();
    }
}
