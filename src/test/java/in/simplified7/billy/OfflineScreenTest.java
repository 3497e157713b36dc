/*
 * Checks OfflineActivity's WebView: that it loads a page served from the app's assets, how its
 * client answers or refuses requests, when it injects the download script, and where link taps go.
 * The client is read from the WebView and called directly with hand-built requests, so the test
 * needs no real page load.
 */
package in.simplified7.billy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OfflineScreenTest {
    private final OfflineActivity activity = Robolectric.buildActivity(OfflineActivity.class).setup().get();
    private final WebView view = activity.webView;
    private final WebViewClient client = shadowOf(view).getWebViewClient();

    /** A request as the WebView makes it. */
    static WebResourceRequest request(String url, String method, boolean gesture) {
        // Each request is main-frame, not a redirect and without headers; only the URL, method and
        // gesture vary.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return gesture; }
            public String getMethod() { return method; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    private static String read(InputStream stream) throws IOException {
        // The try-with-resources closes each response body after it is read.
        try (stream) { return new String(stream.readAllBytes(), StandardCharsets.UTF_8); }
    }

    @Test
    public void showsThePackagedPageFromAssets() throws IOException {
        // The page loads from an https origin that the client answers itself.
        assertEquals("https://billy.invalid/index.html", shadowOf(view).getLastLoadedUrl());
        assertTrue(view.getSettings().getJavaScriptEnabled());
        assertTrue(view.getSettings().getDomStorageEnabled());
        // The page calls the same bridge object the activity holds as fileBridge.
        assertSame(activity.fileBridge, shadowOf(view).getJavascriptInterface("BillyFiles"));

        // The origin root is served as index.html, with a Content-Security-Policy that limits
        // content and scripts to the same origin and with nosniff.
        WebResourceResponse page = client.shouldInterceptRequest(view, request("https://billy.invalid/", "GET", false));
        assertEquals(200, page.getStatusCode());
        assertEquals("text/html", page.getMimeType());
        assertTrue(page.getResponseHeaders().get("Content-Security-Policy").startsWith("default-src 'self'; script-src 'self'"));
        assertEquals("nosniff", page.getResponseHeaders().get("X-Content-Type-Options"));
        assertTrue(read(page.getData()).contains("<script src=\"app.js\"></script>"));
        WebResourceResponse script = client.shouldInterceptRequest(view, request("https://billy.invalid/app.js", "GET", false));
        assertEquals("text/javascript", script.getMimeType());
    }

    @Test
    public void blocksAnyOtherRequestWithAnEmpty403() throws IOException {
        // Each case breaks one rule: plain http, another host, an explicit port, a non-GET method,
        // an encoded dot-dot segment, an encoded backslash, an encoded NUL, or a path with no
        // asset behind it. Each one gets a 403 with an empty body.
        String[][] blocked = {
            {"http://billy.invalid/index.html", "GET"}, {"https://billy.example/index.html", "GET"},
            {"https://billy.invalid:8443/index.html", "GET"}, {"https://billy.invalid/index.html", "POST"},
            {"https://billy.invalid/web/%2E%2E/index.html", "GET"}, {"https://billy.invalid/a%5Cb.html", "GET"},
            {"https://billy.invalid/index.html%00", "GET"}, {"https://billy.invalid/missing.html", "GET"},
        };
        for (String[] each : blocked) {
            WebResourceResponse reply = client.shouldInterceptRequest(view, request(each[0], each[1], false));
            assertEquals(each[0], 403, reply.getStatusCode());
            assertEquals(each[0], "", read(reply.getData()));
        }
        // mimeTypeFor goes by the extension. .mjs counts as JavaScript, and the match is
        // case-sensitive, so .JS falls back to octet-stream.
        assertEquals("text/css", OfflineActivity.mimeTypeFor("/a.css"));
        assertEquals("text/javascript", OfflineActivity.mimeTypeFor("/a.mjs"));
        assertEquals("application/wasm", OfflineActivity.mimeTypeFor("/a.wasm"));
        assertEquals("application/octet-stream", OfflineActivity.mimeTypeFor("/app.JS"));
    }

    @Test
    public void makesDownloadsNativeOnceTheIndexHasLoaded() throws IOException {
        // Only the index page finishing triggers injection; another page gets no script.
        client.onPageFinished(view, "https://billy.invalid/other.html");
        assertNull(shadowOf(view).getLastEvaluatedJavascript());
        client.onPageFinished(view, "https://billy.invalid/index.html");
        // The injected code is exactly the native-download.js asset, and no toast appears.
        assertEquals(read(activity.getAssets().open("native-download.js")), shadowOf(view).getLastEvaluatedJavascript());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void followsLinks() {
        // A link inside the offline origin returns false, so the WebView loads it itself.
        assertFalse(client.shouldOverrideUrlLoading(view, request("https://billy.invalid/index.html", "GET", true)));

        // A link to the app's web page hands off to MainActivity rather than a browser.
        assertTrue(client.shouldOverrideUrlLoading(view,
                request("https://www.publisher.example/life-administration/billy/app/", "GET", true)));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        Uri outside = Uri.parse("https://www.publisher.example/help");
        // Other https links the user taps go out as a VIEW intent.
        assertTrue(client.shouldOverrideUrlLoading(view, request(outside.toString(), "GET", true)));
        Intent browse = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals(outside, browse.getData());

        // Not tapped, or not https: dropped.
        assertTrue(client.shouldOverrideUrlLoading(view, request(outside.toString(), "GET", false)));
        // An http link is consumed with nothing started, like the untapped one above.
        assertTrue(client.shouldOverrideUrlLoading(view, request("http://www.publisher.example/", "GET", true)));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With no browser to resolve, the tap shows a toast instead.
        shadowOf(activity.getApplication()).checkActivities(true);
        client.shouldOverrideUrlLoading(view, request(outside.toString(), "GET", true));
        assertEquals("No browser available.", ShadowToast.getTextOfLatestToast());
    }
}
