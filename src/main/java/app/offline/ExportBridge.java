/*
 * Lets page script stream one file at a time into a cache temp file: begin opens it, chunk appends
 * base64 data, finish closes it and posts a UI step, and abort discards it. The temp file, its
 * cleaned name and MIME type live on the activity, so a second begin fails until abort clears the
 * file.
 */
package app.offline;

import android.util.Base64;
import android.webkit.JavascriptInterface;


import in.simplified7.billy.OfflineActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/** Receives exported files from the page in base64 chunks and stages them in the cache directory. */
public final class ExportBridge {
    public FileOutputStream output;
    public long bytesWritten;
    public final OfflineActivity activity;

    public ExportBridge(OfflineActivity activity) { this.activity = activity; }

    @JavascriptInterface public synchronized boolean begin(String name, String mime) {
        if (activity.pendingFile != null) return false;
        if (name == null || name.isEmpty() || name.length() > 256 || mime == null || mime.length() > 64) return false;
        if (!Arrays.asList("application/json", "application/pdf", "image/png", "image/jpeg", "image/webp").contains(mime)) return false;
        try {
            activity.pendingFile = File.createTempFile("billy-export-", ".tmp", activity.getCacheDir());
            // Characters outside letters, digits, dot, underscore and hyphen become underscores,
            // e.g. "my report.pdf" becomes "my_report.pdf"; the result is then cut to 100
            // characters.
            activity.pendingFileName = name.replaceAll("[^A-Za-z0-9._-]", "_");
            if (activity.pendingFileName.length() > 100) activity.pendingFileName = activity.pendingFileName.substring(0, 100);
            activity.pendingMimeType = mime;
            bytesWritten = 0;
            output = new FileOutputStream(activity.pendingFile);
            return true;
        } catch (IOException e) { abort(); return false; }
    }

    @JavascriptInterface public synchronized boolean chunk(String value) {
        // 45000 base64 characters decode to at most 33750 bytes per call.
        if (output == null || value == null || value.length() > 45000) return false;
        try {
            byte[] data = Base64.decode(value, Base64.NO_WRAP);
            bytesWritten += data.length;
            // The total is checked before writing, so the file never goes past 120 MiB; a bad
            // base64 string also aborts through IllegalArgumentException.
            if (bytesWritten > 120L * 1024 * 1024) { abort(); return false; }
            output.write(data);
            return true;
        } catch (IOException | IllegalArgumentException e) { abort(); return false; }
    }

    @JavascriptInterface public synchronized void finish() {
        if (output == null) return;
        try { output.close(); output = null; }
        catch (IOException e) { abort(); return; }
        activity.runOnUiThread(new ExportStep(3, this));
    }

    @JavascriptInterface public synchronized void abort() {
        try { if (output != null) output.close(); } catch (IOException ignored) {}
        output = null;
        // Clearing pendingFile is what lets a later begin succeed.
        if (activity.pendingFile != null) { activity.pendingFile.delete(); activity.pendingFile = null; }
    }
}
