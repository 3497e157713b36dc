package app.offline;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import in.simplified7.billy.MainActivity;
import in.simplified7.billy.OfflineActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/** Serves the packaged client from assets and opens outside links externally. */
public final class OfflineWebViewClient extends WebViewClient {
    public final OfflineActivity activity;
    public OfflineWebViewClient(OfflineActivity activity) { this.activity = activity; }

    @Override public final WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        Uri uri = request.getUrl();
        if (!"https".equals(uri.getScheme()) || !"billy.invalid".equals(uri.getHost()) ||
                uri.getPort() != -1 || !"GET".equals(request.getMethod())) return OfflineActivity.blockedResponse();
        String path = uri.getPath(); if (path == null || path.contains("..") || path.contains("\\") || path.contains("\u0000")) return OfflineActivity.blockedResponse();
        if ("/".equals(path)) path = "/index.html";
        try {
            InputStream stream = activity.getAssets().open("web" + path);
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Security-Policy", "default-src 'self'; script-src 'self' 'wasm-unsafe-eval'; style-src 'self' 'unsafe-inline'; img-src 'self' blob: data:; connect-src 'self' blob:; worker-src 'self' blob:; frame-src 'none'; object-src 'none'; base-uri 'none'");
            headers.put("X-Content-Type-Options", "nosniff");
            return new WebResourceResponse(OfflineActivity.mimeTypeFor(path), null, 200, "OK", headers, stream);
        } catch (IOException e) {
            return OfflineActivity.blockedResponse();
        }
    }

    @Override public final void onPageFinished(WebView view, String url) {
        if (!"https://billy.invalid/index.html".equals(url)) return;
        try (InputStream stream = activity.getAssets().open("native-download.js")) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096]; int read;
            while ((read = stream.read(chunk)) != -1) buffer.write(chunk, 0, read);
            view.evaluateJavascript(buffer.toString("UTF-8"), null);
        } catch (IOException e) { activity.postResult("File saving is unavailable. Restart Billy."); }
    }

    @Override public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri uri = request.getUrl();
        if ("https".equals(uri.getScheme()) && "billy.invalid".equals(uri.getHost())) return false;
        if (request.isForMainFrame() && request.hasGesture() && "https".equals(uri.getScheme())) {
            try {
                if ("www.publisher.example".equals(uri.getHost()) &&
                        "/life-administration/billy/app/".equals(uri.getPath())) {
                    activity.startActivity(new Intent(activity, MainActivity.class));
                } else {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                }
            }
            catch (ActivityNotFoundException e) { activity.postResult("No browser available."); }
        }
        return true;
    }
}
