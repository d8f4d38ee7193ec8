package com.belmeno.mgpa.gradish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.android.id.impl.IdProviderImpl;
import com.minomex.tdm.ShadowMinoMex;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMinoMex.class)
public class StartupReporterTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        HelperState.reset();
        ReflectionHelpers.setStaticField(StartupReporter.class, "reported", false);
        ShadowMinoMex.reports.clear();
    }

    /** Installs an APK whose signing block holds these id-value pairs (id, value, id, value, ...). */
    private void installApk(Object... pairs) throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("classes.dex"));
            out.write(new byte[]{1, 2, 3});
            out.closeEntry();
        }
        byte[] bytes = zip.toByteArray();
        ByteBuffer eocd = ByteBuffer.wrap(bytes, bytes.length - 22, 22).order(ByteOrder.LITTLE_ENDIAN);
        int cdOffset = eocd.getInt(bytes.length - 22 + 16);

        ByteArrayOutputStream entries = new ByteArrayOutputStream();
        for (int i = 0; i < pairs.length; i += 2) {
            byte[] value = ((String) pairs[i + 1]).getBytes(StandardCharsets.UTF_8);
            entries.write(ByteBuffer.allocate(12 + value.length).order(ByteOrder.LITTLE_ENDIAN)
                    .putLong(4 + value.length).putInt((Integer) pairs[i]).put(value).array());
        }
        long size = entries.size() + 8 + 16;
        ByteBuffer block = ByteBuffer.allocate((int) size + 8).order(ByteOrder.LITTLE_ENDIAN);
        block.putLong(size).put(entries.toByteArray()).putLong(size).put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII));

        ByteBuffer apk = ByteBuffer.allocate(bytes.length + block.capacity()).order(ByteOrder.LITTLE_ENDIAN);
        apk.put(bytes, 0, cdOffset).put(block.array()).put(bytes, cdOffset, bytes.length - cdOffset);
        apk.putInt(apk.capacity() - 22 + 16, cdOffset + block.capacity());
        File file = new File(app.getFilesDir(), "base.apk");
        Files.write(file.toPath(), apk.array());
        app.getApplicationInfo().sourceDir = file.getPath();
    }

    private static void awaitReportTask() throws Exception {
        ReflectionHelpers.<java.util.concurrent.ExecutorService>getStaticField(StartupReporter.class, "executor")
                .submit(() -> { }).get();
    }

    @Test
    public void startupReportsTheValuesOfTheSigningBlockOnce() throws Exception {
        installApk(0x7109871a, "channel", 1868786530, "c0ffee", -2012129793, "beef01");
        // a Xiaomi phone: its ROM's id provider answers the OAID
        ShadowBuild.setManufacturer("Xiaomi");
        IdProviderImpl.oaid = "oaid-42";

        StartupReporter.startReport();
        awaitReportTask();
        StartupReporter.startReport();
        awaitReportTask();

        assertEquals(1, ShadowMinoMex.reports.size());
        String report = ShadowMinoMex.reports.get(0);
        assertTrue(report, report.startsWith("reportEvent 20014 VMP_WM_REPORT {bundle_id=com.tencent.pocket, "));
        assertTrue(report, report.contains(" hash=c0ffee, hash_b=beef01, "));
        assertTrue(report, report.contains(" oaid=oaid-42, "));
        assertTrue(StartupReporter.hasReported());
    }

    @Test
    public void aMarkedApkOrOneWithoutValuesIsNotReported() throws Exception {
        installApk(-2012129793, "beef01", 1903261812, "1");
        StartupReporter.startReport();
        awaitReportTask();
        ReflectionHelpers.setStaticField(StartupReporter.class, "reported", false);
        installApk(0x7109871a, "channel");
        StartupReporter.startReport();
        awaitReportTask();

        assertTrue(ShadowMinoMex.reports.isEmpty());
        assertEquals(null, ApkBlockReader.readValue(new File(app.getFilesDir(), "none.apk"), 1));
    }
}
