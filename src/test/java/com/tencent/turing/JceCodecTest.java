package com.tencent.turing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JceCodecTest {

    /** Field-by-field equality of two structs, through nested structs, lists and maps. */
    static void assertSame(String path, Object a, Object b) {
        if (a instanceof BaseStruct && b != null && a.getClass() == b.getClass()) {
            for (Field f : a.getClass().getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers())) {
                    continue;
                }
                try {
                    assertSame(path + "." + f.getName(), f.get(a), f.get(b));
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            }
        } else if (a instanceof List && b instanceof List) {
            assertEquals(path + " size", ((List<?>) a).size(), ((List<?>) b).size());
            for (int i = 0; i < ((List<?>) a).size(); i++) {
                assertSame(path + "[" + i + "]", ((List<?>) a).get(i), ((List<?>) b).get(i));
            }
        } else if (a instanceof Map && b instanceof Map) {
            assertEquals(path, a, b);
        } else if (a instanceof byte[] && b instanceof byte[]) {
            assertArrayEquals(path, (byte[]) a, (byte[]) b);
        } else {
            assertEquals(path, a, b);
        }
    }

    static <T extends BaseStruct> T roundTrip(T struct) {
        BaseStruct back = CodecUtil.deserialize(struct.toByteArray(), struct, false);
        assertSame(struct.getClass().getSimpleName(), struct, back);
        return (T) back;
    }

    static TrackReport sampleReport() {
        Sample sample = new Sample();
        sample.type = 1;
        sample.x = 0.5f;
        sample.y = -9.81f;
        sample.z = 3f;
        sample.timestamp = 1_700_000_000_123L;
        RecordBatch frame = new RecordBatch();
        frame.timestamp = 42;
        frame.sampleList = new ArrayList<>(Arrays.asList(sample, sample));
        frame.type = 4;
        TouchEventInfo touch = new TouchEventInfo();
        touch.action = 2;
        touch.rawX = 300.25f;
        touch.rawY = 1200f;
        touch.eventTime = 99_999L;
        touch.pressure = 0.7f;
        SeriesMessage series = new SeriesMessage();
        series.timestamp = 7;
        series.values = new ArrayList<>(Arrays.asList(1.5d, -2.25d, 0d));
        ScreenInfo screen = new ScreenInfo();
        screen.screenOrientation = 1;
        screen.widthRatio = 0.25f;
        BatchMessage track = new BatchMessage();
        track.timestamp = 123_456_789_012L;
        track.frames = new ArrayList<>(Arrays.asList(frame));
        track.count = 70000;
        track.tags = new ArrayList<>(Arrays.asList(touch));
        track.shapes = new ArrayList<>(Arrays.asList(series));
        track.style = screen;
        StringPair pair = new StringPair();
        pair.first = "df_key_gesture";
        pair.second = "滑动";
        TrackReport report = new TrackReport();
        report.sessionId = "job-1";
        report.type = 3;
        report.startTime = -5;
        report.tracks = new ArrayList<>(Arrays.asList(track));
        report.entries = new ArrayList<>(Arrays.asList(pair));
        report.summary = new SensorSummary();
        report.summary.requestSeq = "seq";
        report.payload = new byte[300];
        Arrays.fill(report.payload, (byte) 0x5A);
        report.extra = new String(new char[400]).replace('\0', 'x');
        report.properties = new HashMap<>();
        report.properties.put("turingFd", "id");
        report.properties.put("k", "");
        return report;
    }

    @Test
    public void structsTheSdkSendsAndStoresReadBackEqual() {
        roundTrip(sampleReport());

        CrashReportPacket crash = new CrashReportPacket();
        crash.appId = "app";
        crash.timestamp = 1_700_000_000_000L;
        BinaryPacket block = new BinaryPacket();
        block.type = 2;
        block.data = new byte[] {1, 2, 3};
        crash.dataBlocks = new ArrayList<>(Arrays.asList(block));
        crash.sdkInfo = new SdkInfoPacket();
        crash.sdkInfo.name = "com.tencent.turingsmi";
        crash.networkInfo = new SensorStatsRecord();
        crash.networkInfo.accelX = 1.25f;
        crash.networkInfo.extras = new HashMap<>(Map.of("a", "b"));
        crash.deviceInfo = new DeviceInfoPacket();
        crash.sessionEntries = new ArrayList<>(Arrays.asList(new SessionPacket()));
        AppInfoRecord app = new AppInfoRecord();
        app.appKey = "key";
        crash.sensorRecords = new ArrayList<>(Arrays.asList(app));
        crash.crashCount = Long.MAX_VALUE;
        roundTrip(crash);

        RequestBody body = new RequestBody();
        Packet packet = new Packet();
        packet.cmd = 152;
        packet.flags = 2;
        packet.body = new byte[] {9, 8, 7};
        body.packets = new ArrayList<>(Arrays.asList(packet, new Packet()));
        body.sequence = Integer.MAX_VALUE;
        body.info = new ReportInfo();
        body.info.uin = "session";
        roundTrip(body);

        RecordMessage item = new RecordMessage();
        item.version = 10152;
        item.payload = new byte[] {1};
        item.timingInfo = new SingleLongMessage();
        item.timingInfo.value = Long.MIN_VALUE;
        item.mode = 3;
        RecordListMessage reply = new RecordListMessage();
        reply.items = new ArrayList<>(Arrays.asList(item));
        roundTrip(reply);

        DeviceInfo2 device = new DeviceInfo2();
        device.resolution = "2340*1080";
        device.romTotalSize = 64L << 30;
        device.rooted = true;
        roundTrip(device);

        ExtraInfo extra = new ExtraInfo();
        extra.ratio = 0.875f;
        extra.extras = new HashMap<>(Map.of("x", "y"));
        extra.detail = new SensorSummary();
        roundTrip(extra);
        SessionResponse session = new SessionResponse();
        session.sessionId = "s";
        session.validSeconds = 86400;
        roundTrip(session);
        BinaryRecord record = new BinaryRecord();
        record.data = new byte[128];
        roundTrip(record);
    }

    @Test
    public void absentOptionalFieldsKeepDefaultsAndUnknownFieldsAreSkipped() {
        TrackReport report = new TrackReport();
        report.sessionId = "s";
        report.label = null;
        TrackReport back = (TrackReport) CodecUtil.deserialize(report.toByteArray(), report, false);
        assertNull(back.label);
        assertNull(back.tracks);
        assertArrayEquals(new byte[] {0}, back.payload);

        // A newer writer's extra field inside a nested struct is skipped by an older reader.
        JceOutputStream out = new JceOutputStream();
        out.write(new BaseStruct() {
            @Override
            public void writeTo(JceOutputStream o) {
                o.write("first", 0);
                o.write("second", 1);
                o.write(sampleReport(), 20);
            }

            @Override
            public void readFrom(JceInputStream in) {
            }
        }, 0);
        out.write(5, 1);
        JceInputStream in = new JceInputStream(out.toByteArray());
        StringPair pair = (StringPair) in.read(new StringPair(), 0, true);
        assertEquals("second", pair.second);
        assertEquals(5, in.read(0, 1, true));
    }

    @Test
    public void byteArraysAreSimpleListsAndNullContainersAreWrittenEmpty() {
        BinaryRecord record = new BinaryRecord();
        record.data = new byte[] {7, 8};
        record.name = null;
        // SIMPLE_LIST head (tag 0, type 13), the (BYTE, tag 0) head, the length 2 as a byte field, the bytes
        assertArrayEquals(new byte[] {0x0D, 0x00, 0x00, 0x02, 7, 8}, record.toByteArray());
        assertArrayEquals(new byte[] {7, 8}, ((BinaryRecord) CodecUtil.deserialize(record.toByteArray(), record, false)).data);

        JceOutputStream out = new JceOutputStream();
        out.write((List<String>) null, 3);
        out.write((Map<String, String>) null, 4);
        assertArrayEquals("a null list or map is written empty", new byte[] {0x39, 0x0C, 0x48, 0x0C}, out.toByteArray());
        JceInputStream in = new JceInputStream(out.toByteArray());
        assertEquals(new ArrayList<>(), in.read(new ArrayList<>(Arrays.asList("")), 3, true));
        assertEquals(new HashMap<>(), in.read(new HashMap<>(Map.of("", "")), 4, true));

        try {
            new JceInputStream(new byte[] {0x0D, 0x01, 0x00, 0x02, 7, 8}).read((byte[]) null, 0, true);
            fail("a simple list whose element head is not a byte");
        } catch (JceInputStream.DecodeException expected) {
        }
    }

    @Test
    public void truncatedOrMissingDataTakesTheErrorPath() {
        byte[] bytes = sampleReport().toByteArray();
        for (int cut : new int[] {1, 40, bytes.length / 2, bytes.length - 2}) {
            try {
                new TrackReport().readFrom(new JceInputStream(Arrays.copyOf(bytes, cut)));
                fail("read " + cut + " of " + bytes.length + " bytes");
            } catch (JceInputStream.DecodeException expected) {
            }
            assertNull(CodecUtil.deserialize(Arrays.copyOf(bytes, cut), new TrackReport(), false));
        }
        // A required tag that is not there.
        JceOutputStream out = new JceOutputStream();
        out.write("only tag 0", 0);
        try {
            new TrackReport().readFrom(new JceInputStream(out.toByteArray()));
            fail();
        } catch (JceInputStream.DecodeException expected) {
            assertTrue(expected.getMessage().contains("tag: 1"));
        }
    }
}
