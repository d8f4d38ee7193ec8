package com.tencent.gcloud.dolphin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ApkChannelUtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File zip(String name) throws Exception {
        File f = tmp.newFile(name);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f))) {
            out.putNextEntry(new ZipEntry("classes.dex"));
            out.write("dex".getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        return f;
    }

    /** A zip with a signing block holding one v2 signature pair, as signed apks carry. */
    private File signedApk(String name) throws Exception {
        return signedApk(name, new byte[0]);
    }

    /** The same with more id-value pairs (already framed) after the signature. */
    private File signedApk(String name, byte[] morePairs) throws Exception {
        File plain = zip(name + ".zip");
        byte[] all = java.nio.file.Files.readAllBytes(plain.toPath());
        ByteBuffer eocd = ByteBuffer.wrap(all, all.length - 22, 22).slice().order(ByteOrder.LITTLE_ENDIAN);
        int cdOffset = eocd.getInt(16);
        byte[] sig = new byte[32];
        long size = 12 + sig.length + morePairs.length + 24;
        ByteBuffer block = ByteBuffer.allocate((int) size + 8).order(ByteOrder.LITTLE_ENDIAN);
        block.putLong(size).putLong(4 + sig.length).putInt(0x7109871a).put(sig).put(morePairs).putLong(size)
                .put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(all, 0, cdOffset);
        out.write(block.array());
        out.write(all, cdOffset, all.length - cdOffset);
        byte[] apk = out.toByteArray();
        ByteBuffer.wrap(apk).order(ByteOrder.LITTLE_ENDIAN).putInt(apk.length - 22 + 16, cdOffset + block.capacity());
        File f = tmp.newFile(name);
        java.nio.file.Files.write(f.toPath(), apk);
        return f;
    }

    private static String entry(File f) throws Exception {
        try (ZipFile z = new ZipFile(f)) {
            return new String(z.getInputStream(z.getEntry("classes.dex")).readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void channelIsWrittenAndReadInSignedApk() throws Exception {
        String apk = signedApk("game.apk").getPath();
        assertEquals(1, ApkChannelUtilNew.isSignatureV2Apk(apk));
        assertNull(ApkChannelUtilNew.readChannel(apk));

        ApkChannelUtilNew.updateChannel(apk, "store-42");

        assertEquals("store-42", ApkChannelUtilNew.readChannel(apk));
        assertEquals("store-42", ApkChannelUtilOld.getV2ChannelValue(apk));
        assertEquals(1, ApkChannelUtilNew.isSignatureV2Apk(apk));
        assertEquals("the apk stays a readable zip", "dex", entry(new File(apk)));
        assertEquals(ApkChannelUtilOld.getCDFHOffset(apk),
                ApkChannelUtilOld.getV2SignBlockOffset(apk) + ApkChannelUtilOld.getV2SignBlockSize(apk));

        String newApk = signedApk("update.apk").getPath();
        assertEquals(0, ApkChannelUtilNew.writeOldCommentToNewFileWithWhiteListRetunReWriteRes(apk, newApk));
        assertEquals("store-42", ApkChannelUtilOld.readChannel(newApk));

        ApkChannelUtilOld.clearChannel(apk);
        assertNull(ApkChannelUtilNew.readChannel(apk));
    }

    @Test
    public void anotherToolsPairIsNotTheChannelAndStays() throws Exception {
        byte[] value = "other tool".getBytes(StandardCharsets.UTF_8);
        ByteBuffer pair = ByteBuffer.allocate(12 + value.length).order(ByteOrder.LITTLE_ENDIAN);
        pair.putLong(4 + value.length).putInt(0x504b4453).put(value);
        String apk = signedApk("tool.apk", pair.array()).getPath();
        assertNull(ApkChannelUtilOld.getV2ChannelValue(apk));
        assertEquals(-1, ApkChannelUtilOld.getV2ChannelId(apk));

        ApkChannelUtilOld.updateChannel(apk, "store-7");
        assertEquals("store-7", ApkChannelUtilOld.getV2ChannelValue(apk));
        assertEquals(0x43484e4c, ApkChannelUtilOld.getV2ChannelId(apk));
        String newApk = signedApk("tool-update.apk").getPath();
        assertEquals(0, ApkChannelUtilOld.writeOldCommentToNewFileWithWhiteListRetunReWriteRes(apk, newApk));
        assertEquals("store-7", ApkChannelUtilNew.readChannel(newApk));
        ApkChannelUtilOld.clearChannel(apk);
        assertNull(ApkChannelUtilOld.readChannel(apk));

        byte[] all = Files.readAllBytes(new File(apk).toPath());
        byte[] left = Arrays.copyOfRange(all, (int) ApkChannelUtilOld.getV2SignBlockOffset(apk) + 8,
                (int) ApkChannelUtilOld.getCDFHOffset(apk) - 24);
        byte[] expected = ByteBuffer.allocate(12 + 32 + pair.capacity()).order(ByteOrder.LITTLE_ENDIAN)
                .putLong(36).putInt(0x7109871a).put(new byte[32]).put(pair.array()).array();
        assertArrayEquals("the signature and the other pair are left as they were", expected, left);
        assertEquals("dex", entry(new File(apk)));
    }
}
