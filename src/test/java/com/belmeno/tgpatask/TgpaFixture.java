package com.belmeno.tgpatask;

import android.content.Context;

import com.belmeno.tgpatask.transceivertool.util.FileUtil;
import com.belmeno.tgpatask.transceivertool.util.TaskCacheManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.fail;

/**
 * Local stand-ins for the network diagnosis servers, all on 127.0.0.1: an HTTPS control/upload
 * server with a certificate made here, a UDP and a TCP echo server, and a `ping` command in
 * target/test-bin (first on the test JVM's PATH, see pom.xml). Also brings the SDK singleton back
 * to its first state, since tests share one process.
 */
final class TgpaFixture {
    /** An upload host of the shape cos-put accepts; src/test/resources/hosts maps it here. */
    static final String COS_HOST = "transceivertool1250000000.cos.region.upload.test";
    static final String QCLOUD_APPID = "1250000000";

    final MockWebServer server = new MockWebServer();
    final Map<String, Function<RecordedRequest, MockResponse>> routes = new ConcurrentHashMap<>();
    final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();
    final DatagramSocket udpEcho;
    final ServerSocket tcpEcho;

    TgpaFixture() throws Exception {
        resetManager();
        HeldCertificate cert = new HeldCertificate.Builder()
                .addSubjectAlternativeName("localhost")
                .addSubjectAlternativeName("127.0.0.1")
                .addSubjectAlternativeName(COS_HOST)
                .build();
        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(cert).build().sslSocketFactory(), false);
        HttpsURLConnection.setDefaultSSLSocketFactory(
                new HandshakeCertificates.Builder().addTrustedCertificate(cert.certificate()).build().sslSocketFactory());
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requests.add(request);
                Function<RecordedRequest, MockResponse> route = routes.get(request.getRequestUrl().encodedPath().substring(1));
                return route == null ? new MockResponse().setResponseCode(404) : route.apply(request);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);

        udpEcho = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        Thread udp = new Thread(() -> {
            byte[] buf = new byte[2048];
            while (!udpEcho.isClosed()) {
                try {
                    DatagramPacket packet = new DatagramPacket(buf, buf.length);
                    udpEcho.receive(packet);
                    udpEcho.send(new DatagramPacket(packet.getData(), packet.getLength(), packet.getSocketAddress()));
                } catch (IOException e) {
                    return;
                }
            }
        });
        udp.setDaemon(true);
        udp.start();

        tcpEcho = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
        Thread tcp = new Thread(() -> {
            while (!tcpEcho.isClosed()) {
                try (Socket socket = tcpEcho.accept()) {
                    InputStream in = socket.getInputStream();
                    OutputStream out = socket.getOutputStream();
                    byte[] buf = new byte[2048];
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }
                } catch (IOException e) {
                    // next connection
                }
            }
        });
        tcp.setDaemon(true);
        tcp.start();
        writePing();
    }

    String host() {
        return "127.0.0.1:" + server.getPort();
    }

    String cosHost() {
        return COS_HOST + ":" + server.getPort();
    }

    /** Settings that keep every address the SDK names on this machine. */
    String taskConfig() {
        return "{\"ldns\":false,\"routeCheckV4\":\"127.0.0.1\",\"routeCheckV6\":\"::1\",\"qcloudAppid\":\"" + QCLOUD_APPID
                + "\",\"cosDefaultDomain\":\"upload.test:" + server.getPort() + "\"}";
    }

    static String cloudCtrl(String extraSwitch, String extraConfig, int delayTime) {
        return "{\"ret\":0,\"data\":{\"switch\":{\"transceiver\":true,\"transceiverTask\":true,"
                + "\"transceiverLocalTask\":true,\"transceiverSignalpipe\":true" + extraSwitch + "},"
                + "\"config\":{\"taskTaskConfig\":{\"func\":[\"ping\",\"boce\",\"httpboce\",\"tracert\",\"syslog\",\"log\",\"signal\"],"
                + "\"delayTime\":" + delayTime + "},"
                + "\"taskLocalTaskConfig\":{\"func\":[\"log\",\"dns\",\"udp\",\"qos\",\"customepipe\"]}" + extraConfig + "}}}";
    }

    void json(String path, String body) {
        routes.put(path, r -> new MockResponse().setBody(body));
    }

    /** Writes the cached control config that init reads instead of asking cloud_ctrl. */
    static void writeCachedControl(Context context, String config) throws IOException {
        File file = new File(FileUtil.getExFileDir(context), "TGPA/.tgpacloud");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), config.getBytes(StandardCharsets.UTF_8));
    }

    List<RecordedRequest> requestsTo(String path) {
        List<RecordedRequest> found = new ArrayList<>();
        for (RecordedRequest request : requests) {
            if (request.getRequestUrl().encodedPath().equals("/" + path)) {
                found.add(request);
            }
        }
        return found;
    }

    /** The events that reached Reporter, as logged by it ("report ENQ_x {k=v, ...}"). */
    static List<String> reported(String event) {
        List<String> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Reporter")) {
            if (item.msg.startsWith("report " + event + " ")) {
                found.add(item.msg);
            }
        }
        return found;
    }

    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                StringBuilder events = new StringBuilder();
                for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Reporter")) {
                    events.append('\n').append(item.msg);
                }
                fail("timed out waiting for " + what + "; reported:" + events);
            }
            Thread.sleep(20);
        }
    }

    /** Waits for the task loop's worker thread to finish. */
    static void awaitLoopEnd() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("tranceiverTask")) {
                thread.join(20000);
            }
        }
    }

    void close() throws Exception {
        TransceiverManager.getInstance().stop();
        awaitLoopEnd();
        server.shutdown();
        udpEcho.close();
        tcpEcho.close();
    }

    /**
     * A `ping` that answers like iputils: replies from the target, or, for a TTL below 2, a
     * "Time to live exceeded" from the hop 127.0.0.2; the host 127.0.0.3 loses the last reply.
     */
    private static void writePing() throws IOException {
        File bin = new File("target/test-bin");
        bin.mkdirs();
        File ping = new File(bin, "ping");
        String script = "#!/bin/sh\n"
                + "count=1; ttl=64; host=\"\"\n"
                + "while [ $# -gt 0 ]; do case \"$1\" in -c) count=$2; shift 2;; -t) ttl=$2; shift 2;; -s|-i|-w) shift 2;; *) host=$1; shift;; esac; done\n"
                + "echo \"PING $host ($host) 56(84) bytes of data.\"\n"
                + "if [ \"$ttl\" -lt 2 ] && [ \"$host\" != 127.0.0.2 ]; then\n"
                + "  echo \"From 127.0.0.2 icmp_seq=1 Time to live exceeded\"; echo; echo \"--- $host ping statistics ---\"\n"
                + "  echo \"1 packets transmitted, 0 received, +1 errors, 100% packet loss, time 0ms\"; exit 1\n"
                + "fi\n"
                + "rece=$count; if [ \"$host\" = 127.0.0.3 ]; then rece=$((count-1)); fi\n"
                + "i=1; while [ $i -le $rece ]; do echo \"64 bytes from $host: icmp_seq=$i ttl=64 time=0.$((i+2))0 ms\"; i=$((i+1)); done\n"
                + "echo; echo \"--- $host ping statistics ---\"\n"
                + "echo \"$count packets transmitted, $rece received, $(((count-rece)*100/count))% packet loss, time 1ms\"\n"
                + "echo \"rtt min/avg/max/mdev = 0.300/0.400/0.500/0.082 ms\"\n";
        Files.write(ping.toPath(), script.getBytes(StandardCharsets.UTF_8));
        ping.setExecutable(true);
    }

    /** Brings TransceiverManager back to the state of a fresh process. */
    static void resetManager() throws Exception {
        TransceiverManager manager = TransceiverManager.getInstance();
        manager.stop();
        Constructor<TransceiverManager> constructor = TransceiverManager.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        TransceiverManager fresh = constructor.newInstance();
        for (Field field : TransceiverManager.class.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                field.setAccessible(true);
                field.set(manager, field.get(fresh));
            }
        }
        TaskCacheManager.getInstance().init();
    }
}
