package com.syrotro.gcloud.msdk.pelronix.core.tools.apkchannel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.syrotro.gcloud.msdk.pelronix.core.tools.apkchannel.v1.ApkExternalInfoTool;
import com.syrotro.gcloud.msdk.pelronix.core.tools.apkchannel.v2.ApkChannelTool;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The channel readers behind IT.getConfigChannelID and IT.getAdjustTrackerToken.
 */
public class ApkChannelToolTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Entries, an APK Signing Block with the given id-value pair, an empty central directory, EOCD. */
    private File signedApk(int id, String value) throws Exception {
        byte[] entries = "entries".getBytes(StandardCharsets.US_ASCII);
        byte[] data = value.getBytes(StandardCharsets.UTF_8);
        long blockSize = 8 + 4 + data.length + 8 + 16;
        ByteBuffer apk = ByteBuffer.allocate(entries.length + 8 + (int) blockSize + 22).order(ByteOrder.LITTLE_ENDIAN);
        apk.put(entries).putLong(blockSize).putLong(4 + data.length).putInt(id).put(data).putLong(blockSize)
                .put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII));
        int centralDirOffset = apk.position();
        apk.putInt(0x06054b50).putShort((short) 0).putShort((short) 0).putShort((short) 0).putShort((short) 0)
                .putInt(0).putInt(centralDirOffset).putShort((short) 0);
        File file = folder.newFile();
        Files.write(file.toPath(), apk.array());
        return file;
    }

    @Test
    public void signingBlockValuesAreReadById() throws Exception {
        File apk = signedApk(ApkChannelTool.CHANNEL_BLOCK_ID, "10000144");
        assertEquals("10000144", ApkChannelTool.readChannel(apk.getPath()));
        assertNull(ApkChannelTool.readAdjustTrackerToken(apk.getPath()));
        assertEquals("abc123", ApkChannelTool.readAdjustTrackerToken(
                signedApk(ApkChannelTool.ADJUST_TRACKER_TOKEN_BLOCK_ID, "abc123").getPath()));
    }

    @Test
    public void zipCommentCarriesTheChannelOfAnUnsignedApk() throws Exception {
        File apk = folder.newFile("v1.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(1);
            zip.closeEntry();
            zip.setComment("channelId=10000144\nadjustTrackerToken=abc123");
        }
        assertEquals("10000144", ApkExternalInfoTool.readChannelId(apk));
        assertEquals("abc123", ApkExternalInfoTool.readAdjustTrackerToken(apk));
        assertNull("a plain zip has no signing block", ApkChannelTool.readChannel(apk.getPath()));
    }
}
