package com.tencent.turing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashAndSampleFilesTest {
    final TuringEnvironment environment = new TuringEnvironment(RuntimeEnvironment.getApplication(), null);

    static Throwable crashAt(int line) {
        RuntimeException ex = new RuntimeException("boom " + line);
        ex.setStackTrace(new StackTraceElement[] {
            new StackTraceElement("android.view.View", "dispatchTouchEvent", "View.java", 1),
            new StackTraceElement("com.tencent.turing.TouchHandler", "handleTouchEvent", "TouchHandler.java", line)});
        return ex;
    }

    static List<CrashReportPacket> packetsOf(CrashRecord record) {
        JceInputStream in = new JceInputStream(record.data);
        assertEquals("com.tencent.turingsmi", in.readString(0, true));
        List<CrashReportPacket> template = new ArrayList<>(Arrays.asList(new CrashReportPacket()));
        byte[] packets = in.read((byte[]) null, 4, true);
        return (List<CrashReportPacket>) new JceInputStream(packets).read((Object) template, 0, true);
    }

    @Test
    public void crashRecordIsSavedAndReadBackFromItsFile() {
        assertTrue(CrashReporter.getInstance().reportException(environment, crashAt(42), "start_ct"));

        List<CrashRecord> records = CrashReporter.getInstance().loadCrashRecords(environment, 5, "fp");

        assertEquals(1, records.size());
        assertTrue(new File(records.get(0).fileNames.get(0)).isFile());
        CrashReportPacket packet = packetsOf(records.get(0)).get(0);
        assertEquals("com.tencent.turing.TouchHandler.handleTouchEvent:42", packet.processTag);
        assertEquals("start_ct", packet.extraInfo);
        assertEquals("boom 42", packet.errorMessage);
        assertTrue(packet.stackTrace.contains("TouchHandler.java:42"));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), packet.appId);
    }

    @Test
    public void crashesAreBatchedByFiveAndOnePlaceKeepsOneFile() {
        CrashReporter reporter = CrashReporter.getInstance();
        reporter.reportException(environment, crashAt(7), "a");
        reporter.reportException(environment, crashAt(7), "b");
        assertEquals(1, environment.getEventHelper().listCrashFiles(10).size());
        int line = 100;
        while (environment.getEventHelper().listCrashFiles(10).size() < 7) {
            reporter.reportException(environment, crashAt(line++), "c");
        }
        List<CrashRecord> records = reporter.loadCrashRecords(environment, reporter.calcFetchLimit(2), "fp");
        assertEquals(2, records.size());
        assertEquals(5, packetsOf(records.get(0)).size());
        assertEquals(2, records.get(1).fileNames.size());
    }

    @Test
    public void trainingSampleIsSavedAndReadBackWithinTheSizeLimit() {
        EventHelper store = environment.getEventHelper();
        TrackReport report = JceCodecTest.sampleReport();

        assertTrue(store.saveSample("job-1", 3, report));
        Map<TrackReport, String> samples = store.loadSamples(3);

        assertEquals(1, samples.size());
        Map.Entry<TrackReport, String> sample = samples.entrySet().iterator().next();
        JceCodecTest.assertSame("sample", report, sample.getKey());
        assertTrue(sample.getValue().contains("job-1_"));
        // The capture's size gate (over 61440 bytes, or no frame of samples, gives code 106).
        TrackResultProcessor gate = new TrackResultProcessor(environment, new MasterEngine("size", environment));
        assertFalse(gate.isWithinSizeLimit(sample.getKey(), 61440));
        assertTrue(store.loadSamples(4).isEmpty());
    }

    @Test
    public void undecodableSampleIsDroppedAndSceneFilesAreCapped() throws Exception {
        EventHelper store = environment.getEventHelper();
        TrackReport report = new TrackReport();
        report.sessionId = "s";
        for (int i = 0; i < 13; i++) {
            store.saveSample("job" + i, 1, report);
        }
        File broken = new File(RuntimeEnvironment.getApplication().getFilesDir(), "turing_smi/sp/1/broken");
        FileUtil.write(broken, new byte[] {0x0A, 0x7F});
        broken.setLastModified(0);

        assertEquals(12, store.loadSamples(1).size());
        assertFalse(broken.exists());
    }
}
