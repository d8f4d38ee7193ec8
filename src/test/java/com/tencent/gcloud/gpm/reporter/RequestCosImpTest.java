package com.tencent.gcloud.gpm.reporter;

import static com.tencent.gcloud.gpm.GpmTestSupport.drain;
import static com.tencent.gcloud.gpm.GpmTestSupport.field;
import static com.tencent.gcloud.gpm.GpmTestSupport.server;
import static com.tencent.gcloud.gpm.GpmTestSupport.startApm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;

import com.tencent.gcloud.gpm.portal.GPMAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

@RunWith(RobolectricTestRunner.class)
public class RequestCosImpTest {

    /** An HTTPS server on 127.0.0.1 whose certificate the platform trust store accepts. */
    private static MockWebServer cosServer() throws Exception {
        HeldCertificate cert = new HeldCertificate.Builder().addSubjectAlternativeName("127.0.0.1").build();
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("cos", cert.certificate());
        File store = File.createTempFile("cos-trust", ".p12");
        try (FileOutputStream out = new FileOutputStream(store)) {
            trust.store(out, "secret".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", store.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "secret");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        MockWebServer server = new MockWebServer();
        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(cert).build().sslSocketFactory(), false);
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        return server;
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    private static byte[] hmac(String key, String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
    }

    @org.junit.After
    public void restoreTrustStore() {
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStorePassword");
        System.clearProperty("javax.net.ssl.trustStoreType");
    }

    @Test
    public void binaryReportIsPutToStorageWithSignature() throws Exception {
        startApm(new GPMAgent(), RuntimeEnvironment.getApplication());
        drain();
        MockWebServer cos = cosServer();
        String domain = "127.0.0.1:" + cos.getPort();
        // The token and the storage host come with the networking reply.
        server().enqueue(new MockResponse().setBody("{\"cosInfo\":{\"bucket\":\"b\",\"region\":\"r\",\"domain\":\""
                + domain + "\",\"tmpSecretId\":\"AKID\",\"tmpSecretKey\":\"SKEY\",\"sessionToken\":\"tok\"},\"flushTime\":1}"));
        RequestImp.reportNetWorkByPerfSight(true);
        server().takeRequest(5, TimeUnit.SECONDS);

        Context ctx = field(field(RequestCosImp.class, "instance"), "mContext");
        byte[] payload = "bin-report".getBytes("UTF-8");
        try (FileOutputStream out = ctx.openFileOutput("perfsight_bin_report", Context.MODE_PRIVATE)) {
            out.write(payload);
        }
        cos.enqueue(new MockResponse().setResponseCode(200));
        assertTrue(RequestCosImp.report2Cos());

        RecordedRequest put = cos.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("PUT", put.getMethod());
        assertTrue(put.getPath(), put.getPath().matches("/[0-9a-f-]{36}\\.zip"));
        assertEquals("bin-report", put.getBody().readUtf8());
        String md5 = Base64.encodeToString(MessageDigest.getInstance("MD5").digest(payload), Base64.NO_WRAP);
        assertEquals(md5, put.getHeader("Content-MD5"));
        assertEquals("tok", put.getHeader("x-cos-security-token"));

        // The signature is recomputed from the request: sha1 over method, path and signed headers.
        String auth = put.getHeader("Authorization");
        String keyTime = auth.replaceAll(".*q-key-time=([0-9]+;[0-9]+).*", "$1");
        assertTrue(auth.startsWith("q-sign-algorithm=sha1&q-ak=AKID&q-sign-time=" + keyTime));
        String httpString = "put\n" + put.getPath() + "\n\ncontent-md5=" + java.net.URLEncoder.encode(md5, "UTF-8")
                + "&host=" + java.net.URLEncoder.encode(domain, "UTF-8") + "\n";
        String toSign = "sha1\n" + keyTime + "\n" + hex(MessageDigest.getInstance("SHA-1").digest(httpString.getBytes(StandardCharsets.UTF_8))) + "\n";
        String signature = hex(hmac(hex(hmac("SKEY", keyTime)), toSign));
        assertTrue(auth, auth.endsWith("&q-header-list=content-md5;host&q-url-param-list=&q-signature=" + signature));

        // A refused upload is not retried and reports failure.
        try (FileOutputStream out = ctx.openFileOutput("perfsight_bin_report", Context.MODE_PRIVATE)) {
            out.write(payload);
        }
        cos.enqueue(new MockResponse().setResponseCode(403));
        assertFalse(RequestCosImp.report2Cos());
        cos.shutdown();
    }
}
