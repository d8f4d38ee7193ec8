package com.syrotro.gcloud.msdk.pelronix.core.tools.apkchannel.v1;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.Properties;
import java.util.zip.ZipFile;

/**
 * Reads the channel written into the zip comment of an APK signed without V2/V3: the comment holds
 * properties lines such as "channelId=10000144" and "adjustTrackerToken=abc123". Null when the
 * APK has no comment or no such key.
 */
public class ApkExternalInfoTool {
    private static final String KEY_CHANNEL_ID = "channelId";
    private static final String KEY_ADJUST_TRACKER_TOKEN = "adjustTrackerToken";

    public static String readChannelId(File apkFile) throws IOException {
        return readComment(apkFile).getProperty(KEY_CHANNEL_ID);
    }

    public static String readAdjustTrackerToken(File apkFile) throws IOException {
        return readComment(apkFile).getProperty(KEY_ADJUST_TRACKER_TOKEN);
    }

    private static Properties readComment(File apkFile) throws IOException {
        Properties properties = new Properties();
        try (ZipFile zipFile = new ZipFile(apkFile)) {
            String comment = zipFile.getComment();
            if (comment != null) {
                properties.load(new StringReader(comment));
            }
        }
        return properties;
    }
}
