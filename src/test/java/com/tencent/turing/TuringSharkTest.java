package com.tencent.turing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import org.robolectric.RuntimeEnvironment;
import com.tencent.turingsmi.sdk.ITuringInfoProvider;
import com.tencent.turingsmi.sdk.TuringSMIJob;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TuringSharkTest {
    static final int REPORT_CMD = 7001;
    static final int REPORT_REPLY = 17001;

    final MockWebServer server = new MockWebServer();
    TuringShark shark = new TuringShark();
    final List<RequestBody> bodies = new ArrayList<>();
    final List<byte[]> plains = new ArrayList<>();
    volatile int reportStatus = 200;
    volatile String reportToken;

    /**
     * The Shark server: reads each post with the client's codec, decrypting with the session
     * token (the nonce it would get with its RSA private key), and answers by command.
     */
    final Dispatcher dispatcher = new Dispatcher() {
        @Override
        public MockResponse dispatch(RecordedRequest request) {
            assertEquals("POST", request.getMethod());
            assertEquals("QQPimSecure", request.getHeader("User-Agent"));
            assertEquals("application/octet-stream", request.getHeader("Content-Type"));
            RequestBody body = (RequestBody) CodecUtil.deserialize(request.getBody().readByteArray(), new RequestBody(), false);
            Packet packet = body.packets.get(0);
            String token = shark.handler.session.resolveToken();
            byte[] data = (packet.flags & 2) != 0 ? packet.body : CodecUtil.cipher(packet.body, token.getBytes());
            assertEquals(packet.cmd, ByteBuffer.wrap(data).getInt());
            synchronized (bodies) {
                bodies.add(body);
                plains.add(CompressionUtil.decompress(CryptoHelper.decode(data)));
            }
            BaseStruct reply;
            int version;
            if (packet.cmd == 152) {
                SessionResponse session = new SessionResponse();
                session.sessionId = "sess-1";
                session.validSeconds = 3600;
                reply = session;
                version = 10152;
            } else if (packet.cmd == 1) {
                StringMessage guid = new StringMessage();
                guid.value = "guid-1";
                reply = guid;
                version = 10001;
            } else {
                if (reportStatus != 200) {
                    return new MockResponse().setResponseCode(reportStatus);
                }
                ExtraInfo result = new ExtraInfo();
                result.level = 2;
                result.ratio = 0.5f;
                reply = result;
                version = REPORT_REPLY;
                token = reportToken != null ? reportToken : token;
            }
            RecordMessage item = new RecordMessage();
            item.version = version;
            item.timestamp = (int) (System.currentTimeMillis() / 1000);
            item.sessionId = 7;
            item.payload = TuringShark.buildRequestPacket(version, reply.toByteArray(), token).body;
            RecordListMessage items = new RecordListMessage();
            items.items = new ArrayList<>();
            items.items.add(item);
            return new MockResponse().setBody(new Buffer().write(items.toByteArray()));
        }
    };

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(dispatcher);
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        if (shark != TuringShark.getInstance()) {
            shark.handler.getLooper().quit();
        }
    }

    ResultHolder send(BaseStruct report) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<ResultHolder> result = new AtomicReference<>();
        shark.sendAsync(REPORT_CMD, REPORT_REPLY, report, new ExtraInfo(), r -> {
            result.set(r);
            done.countDown();
        });
        assertTrue(done.await(20, TimeUnit.SECONDS));
        return result.get();
    }

    @Test
    public void handshakeRegistrationAndReportReachTheServerReadable() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        shark = TuringShark.getInstance();
        shark.serverUrl = server.url("/").toString();
        TuringSMIJob job = new TuringSMIJob.Builder().setTInfoProvider(new ITuringInfoProvider() {
            public String getAndroidId() {
                return "aid";
            }

            public String getImei() {
                return null;
            }

            public String getImsi() {
                return null;
            }

            public String getSDCid(boolean force) {
                return null;
            }

            public String getModel() {
                return "Pixel 9";
            }
        }).build();
        SharkClient client = new SharkClient();
        client.init(new TuringEnvironment(context, job), 1);
        TrackReport report = JceCodecTest.sampleReport();

        CountDownLatch done = new CountDownLatch(1);
        int[] codes = new int[4];
        AtomicReference<BaseStruct> response = new AtomicReference<>();
        client.sendRequest(REPORT_CMD, REPORT_REPLY, report, new ExtraInfo(), (retCode, cmdId, errCode, dataRetCode, resp) -> {
            codes[0] = retCode;
            codes[1] = cmdId;
            codes[2] = errCode;
            codes[3] = dataRetCode;
            response.set(resp);
            done.countDown();
        });
        assertTrue(done.await(20, TimeUnit.SECONDS));

        assertArrayEquals(new int[] {0, REPORT_REPLY, 0, 0}, codes);
        ExtraInfo reply = (ExtraInfo) response.get();
        assertEquals(2, reply.level);
        assertEquals(0.5f, reply.ratio, 0f);
        assertEquals(3, bodies.size());
        // Handshake: the nonce goes RSA-encrypted with the embedded 1024-bit key, unencrypted by the session.
        assertEquals(152, bodies.get(0).packets.get(0).cmd);
        assertEquals(2, bodies.get(0).packets.get(0).flags & 2);
        BinaryRecord nonce = (BinaryRecord) CodecUtil.deserialize(plains.get(0), new BinaryRecord(), false);
        assertEquals(128, nonce.data.length);
        assertEquals("", bodies.get(0).info.uin);
        // Registration: the device description, encrypted with the session token; its GUID is kept.
        assertEquals(1, bodies.get(1).packets.get(0).cmd);
        DeviceInfo2 device = (DeviceInfo2) CodecUtil.deserialize(plains.get(1), new DeviceInfo2(), false);
        assertEquals("Pixel 9", device.model);
        assertEquals(context.getPackageName(), device.pkgName);
        assertEquals("guid-1", DeviceInfoProvider.readStoredValue(context));
        // The report, deflated and encrypted, under the session and the device id.
        RequestBody posted = bodies.get(2);
        assertEquals(REPORT_CMD, posted.packets.get(0).cmd);
        assertEquals("sess-1", posted.info.uin);
        assertEquals("guid-1", posted.info.deviceId);
        assertEquals(bodies.get(1).sequence + 1, posted.sequence);
        JceCodecTest.assertSame("report", report, CodecUtil.deserialize(plains.get(2), new TrackReport(), false));
        assertTrue(report.toByteArray().length > posted.packets.get(0).body.length);

        // A second report reuses the session: no new handshake or registration.
        assertEquals(0, send(report).getStatus());
        assertEquals(4, bodies.size());
        assertEquals(REPORT_CMD, bodies.get(3).packets.get(0).cmd);
    }

    @Test
    public void serverErrorMissingReplyAndUndecodableReplyGiveErrorStatus() throws Exception {
        shark.serverUrl = server.url("/").toString();
        shark.init(RuntimeEnvironment.getApplication(), () -> "m", false);
        reportStatus = 500;
        assertEquals(-3, send(new TrackReport()).getStatus());
        reportStatus = 200;
        // A reply for another request id is not taken as the answer.
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<ResultHolder> result = new AtomicReference<>();
        shark.sendAsync(REPORT_CMD, REPORT_REPLY + 1, new TrackReport(), new ExtraInfo(), r -> {
            result.set(r);
            done.countDown();
        });
        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertEquals(-4, result.get().getStatus());
        // A reply encrypted with another token does not decode.
        reportToken = "another-session-token";
        assertEquals(-5, send(new TrackReport()).getStatus());
    }
}
