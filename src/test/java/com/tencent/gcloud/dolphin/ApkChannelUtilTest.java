package com.tencent.gcloud.dolphin;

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
        File plain = zip(name + ".zip");
        byte[] all = java.nio.file.Files.readAllBytes(plain.toPath());
        ByteBuffer eocd = ByteBuffer.wrap(all, all.length - 22, 22).slice().order(ByteOrder.LITTLE_ENDIAN);
        int cdOffset = eocd.getInt(16);
        byte[] sig = new byte[32];
        long size = 12 + sig.length + 24;
        ByteBuffer block = ByteBuffer.allocate((int) size + 8).order(ByteOrder.LITTLE_ENDIAN);
        block.putLong(size).putLong(4 + sig.length).putInt(0x7109871a).put(sig).putLong(size)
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
}
