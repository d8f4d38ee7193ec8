package com.tencent.tdm.qimei.jsbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.webkit.WebView;

import com.tencent.qimei.fingerprint.JsResponse;
import com.tencent.tdm.qimei.jsresource.FingerprintScriptHandler;
import com.tencent.tdm.qimei.jsresource.JsScriptHandler;
import com.tencent.tdm.qimei.jsresource.PageUrlHolder;
import com.tencent.tdm.qimei.jsresource.ResourceSource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class WebLoaderTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshProcess() {
        // The page location is process-wide; each test's app has its own files directory.
        PageUrlHolder.pageUrl = null;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** The device's web view reports the page as loaded. */
    private static void finishLoading(WebView view) {
        shadowOf(view).getWebViewClient().onPageFinished(view, shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void systemPageCallbackDeliversTheFingerprint() throws Exception {
        ResourceSource source = new ResourceSource(app);
        new FingerprintScriptHandler(source).transform("<script src=\"https://cdn.example/fp.js\"></script>");
        new JsScriptHandler(source).transform("function Fingerprint() {}");
        File html = new File(app.getFilesDir(), "jsfile/tun-cos-APP_ID.html");
        assertEquals("<script src=\"tun-cos-APP_ID.js\"></script>", read(html));
        assertEquals("function Fingerprint() {}", read(new File(app.getFilesDir(), "jsfile/tun-cos-APP_ID.js")));

        FingerprintWebLoader loader = new FingerprintWebLoader(app);
        FingerprintWebLoader.loadFingerprintPage(loader);
        ShadowWebView page = shadowOf(loader.webView);
        assertEquals("file://" + html.getAbsolutePath(), page.getLastLoadedUrl());
        finishLoading(loader.webView);
        assertEquals("javascript:new Fingerprint().getNative()", page.getLastEvaluatedJavascript());

        ((JsInterface) page.getJavascriptInterface("JSInterface")).callback("ok", "fp-data", "fp-result", "1700000000");
        JsResponse response = loader.jsInterface.awaitResult();
        assertEquals("fp-data", response.data);
        assertEquals("fp-result", response.result);
        assertEquals("sys", response.tag);
        assertEquals("1700000000", response.ts);
    }

    @Test
    public void x5PageRunsOnTheSystemViewAndTheWaitEndsAtItsTimeout() throws Exception {
        X5WebLoader loader = new X5WebLoader(app);
        new FingerprintTask(loader).run();
        WebView view = (WebView) loader.webView.getChildAt(0);
        assertEquals("file://" + app.getFilesDir().getAbsolutePath() + "/jsfile/tun-cos-APP_ID.html",
                shadowOf(view).getLastLoadedUrl());
        finishLoading(view);
        assertEquals("javascript:new Fingerprint().getNative()", shadowOf(view).getLastEvaluatedJavascript());
        assertEquals("x5_sys", ((JsInterface) shadowOf(view).getJavascriptInterface("JSInterface")).name);

        // The page never calls back: the wait gives up after 30 seconds with no answer.
        long start = System.nanoTime();
        assertNull(loader.jsInterface.awaitResult());
        assertTrue(System.nanoTime() - start >= 29_900_000_000L);
    }
}
