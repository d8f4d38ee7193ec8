package com.tencent.qimei.fingerprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.webkit.WebView;

import com.tencent.qimei.resource.FingerprintJsHandler;
import com.tencent.qimei.resource.ResourceOwner;
import com.tencent.qimei.resource.WebResourceConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FingerprintHostTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowLooper main = shadowOf(Looper.getMainLooper());

    @Before
    public void freshProcess() {
        // The page location is process-wide; each test's app has its own files directory.
        WebResourceConfig.url = null;
    }

    /** Starts a run and returns once its worker has handed the page load to the main thread. */
    private FingerprintHost start() throws InterruptedException {
        FingerprintHost host = new FingerprintHost(app);
        FingerprintHost.execute(host);
        for (int i = 0; i < 500 && main.isIdle(); i++) {
            Thread.sleep(10);
        }
        main.idle();
        return host;
    }

    private static void awaitFinished(FingerprintHost host) throws InterruptedException {
        for (int i = 0; i < 200 && !host.finished; i++) {
            Thread.sleep(10);
        }
    }

    private ShadowWebView page(FingerprintHost host) {
        return shadowOf((WebView) host.view.webView.getChildAt(0));
    }

    /** The device's web view reports the page as loaded. */
    private void finishLoading(FingerprintHost host) {
        WebView view = (WebView) host.view.webView.getChildAt(0);
        shadowOf(view).getWebViewClient().onPageFinished(view, shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void pageCallbackDeliversTheFingerprint() throws Exception {
        new FingerprintJsHandler(new ResourceOwner(app)).process("<script src=\"https://fingerprint-store.example/fp.js\"></script>");
        File html = new File(app.getFilesDir(), "jsfile/fingerprint-store.html");
        assertEquals("<script src=\"fingerprint-store.js\"></script>", new String(Files.readAllBytes(html.toPath()), StandardCharsets.UTF_8));

        FingerprintHost host = start();
        ShadowWebView page = page(host);
        assertEquals("file://" + html.getAbsolutePath(), page.getLastLoadedUrl());
        finishLoading(host);
        assertEquals("javascript:new Fingerprint().getNative()", page.getLastEvaluatedJavascript());

        JsBridge js = (JsBridge) page.getJavascriptInterface("JSInterface");
        js.callback("ok", "fp-data", "fp-result", "1700000000");
        awaitFinished(host);

        assertTrue(host.finished);
        assertEquals("fp-data", host.response.data);
        assertEquals("fp-result", host.response.result);
        assertEquals("x5_sys", host.response.tag);
        assertEquals("ok", host.response.msg);
        assertEquals("1700000000", host.response.ts);
    }

    @Test
    public void waitEndsAtTheTimeoutWithoutCallback() throws Exception {
        FingerprintHost host = start();
        finishLoading(host);

        main.idleFor(Duration.ofMillis(FingerprintHost.TIMEOUT_MS - 1));
        Thread.sleep(100);
        assertFalse(host.finished);

        main.idleFor(Duration.ofMillis(1));
        awaitFinished(host);
        assertTrue(host.finished);
        assertNull(host.response);
    }

    @Test
    public void callbackWithoutDataEndsTheWaitEmpty() throws Exception {
        FingerprintHost host = start();
        ((JsBridge) page(host).getJavascriptInterface("JSInterface")).callback("error", "", "", "0");
        awaitFinished(host);

        assertTrue(host.finished);
        assertNull(host.response);
    }
}
