/*
 * Hosts the offline part of Billy in a WebView that loads index.html from billy.invalid, a
 * reserved domain that never resolves on a network, and exposes an ExportBridge to page scripts as
 * BillyFiles. File-picker results go back to the pending WebView chooser callback. Export results
 * either start a background CopyTask that writes pendingFile to the document the user picked, or
 * abort the bridge. postResult moves results onto the UI thread, and two static helpers build
 * responses.
 */
package in.simplified7.billy;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.ValueCallback;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;

import core.CopyTask;

import shell.InsetsListener;
import app.offline.DeferredAction;
import app.offline.OfflineWebViewClient;
import app.offline.FileChooserClient;
import app.offline.ExportBridge;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Collections;

public final class OfflineActivity extends Activity {
    private static final String assetHost = "billy.invalid";
    private static final String bridgeInterface = "BillyFiles";
    public static final int filePathRequest = 10;
    public static final int exportRequest = 11;

    public final ExportBridge fileBridge = new ExportBridge(this);
    public WebView webView;
    public ValueCallback<Uri[]> filePathCallback;
    public File pendingFile;
    public String pendingMimeType;
    public String pendingFileName;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);
        webView.setOnApplyWindowInsetsListener(new InsetsListener());

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // File URLs are refused while content URIs stay readable, and insecure HTTP subresources
        // are never mixed into the HTTPS page.
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        settings.setSupportMultipleWindows(false);
        webView.addJavascriptInterface(fileBridge, bridgeInterface);
        webView.setWebViewClient(new OfflineWebViewClient(this));
        webView.setWebChromeClient(new FileChooserClient(this));
        webView.loadUrl("https://" + assetHost + "/index.html");
    }

    @Override
    public final void onDestroy() {
        // A WebView chooser callback must be answered; passing null cancels the page's pending
        // file input before the view is destroyed.
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
        }
        fileBridge.abort();
        webView.removeJavascriptInterface(bridgeInterface);
        webView.destroy();
        super.onDestroy();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == filePathRequest && filePathCallback != null) {
            // Only the single data URI is returned; a cancelled result, or one without data,
            // becomes null, which WebView treats as a cancellation.
            Uri[] uris = resultCode == RESULT_OK && data != null && data.getData() != null
                    ? new Uri[] { data.getData() }
                    : null;
            filePathCallback.onReceiveValue(uris);
            filePathCallback = null;
        }
        if (requestCode == exportRequest) {
            // Any failure, including a pendingFile that was never set, aborts the bridge instead
            // of copying.
            if (resultCode != RESULT_OK || data == null || data.getData() == null || pendingFile == null) {
                fileBridge.abort();
            } else {
                // The copy runs on a new thread so file I/O stays off the UI thread.
                new Thread(
                        new CopyTask(
                                this,
                                pendingFile,
                                data.getData(),
                                pendingFileName,
                                1)).start();
            }
        }
    }

    /**
     * A 403 with an empty body and no headers, built fresh on each call because its input stream
     * is used up once read.
     */
    public static WebResourceResponse blockedResponse() {
        return new WebResourceResponse(
                "text/plain",
                "UTF-8",
                403,
                "Blocked",
                Collections.emptyMap(),
                new ByteArrayInputStream(new byte[0]));
    }

    /**
     * Matching is by case-sensitive suffix, so app.mjs gives text/javascript, while LOGO.PNG or a
     * path ending in a query string falls through to application/octet-stream.
     */
    public static String mimeTypeFor(String path) {
        if (path.endsWith(".html")) return "text/html";
        if (path.endsWith(".js") || path.endsWith(".mjs")) return "text/javascript";
        if (path.endsWith(".css")) return "text/css";
        if (path.endsWith(".svg")) return "image/svg+xml";
        if (path.endsWith(".png")) return "image/png";
        if (path.endsWith(".wasm")) return "application/wasm";
        return "application/octet-stream";
    }

    /**
     * Can be called from any thread; the DeferredAction that carries the result runs on the UI
     * thread, where WebView calls are allowed.
     */
    public final void postResult(String result) {
        runOnUiThread(new DeferredAction(this, result, 0));
    }

}
