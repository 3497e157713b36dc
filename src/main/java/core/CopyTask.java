/*
 * Streams a staged export file into the document Uri the user picked, then finishes on the UI
 * thread. A kind 1 task copies on whatever thread runs it and, on success, posts a kind 2 copy of
 * itself with the same fields to the UI thread. Any failure instead ends the export through the
 * activity's fileBridge and posts a message. Both paths call fileBridge.abort, and in kind 2 that
 * happens before the dialog is shown.
 */
package core;

import android.app.AlertDialog;
import android.net.Uri;

import app.offline.OpenFileListener;

import in.simplified7.billy.OfflineActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Kind 1 copies a staged export into the chosen document off the UI thread; kind 2 then runs on
 * the UI thread, drops the staged file and offers to open the saved one.
 */
public final class CopyTask implements Runnable {
    public final OfflineActivity activity;
    public final File file;
    public final Uri uri;
    public final String name;
    public final int kind;

    public CopyTask(OfflineActivity activity, File file, Uri uri, String name, int kind) {
        this.activity = activity;
        this.file = file;
        this.uri = uri;
        this.name = name;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 1 -> {
                try (InputStream input = new FileInputStream(file);
                        OutputStream output = activity.getContentResolver().openOutputStream(uri)) {
                    // openOutputStream can return null; throwing here sends that case through the
                    // same abort and message as an I/O failure.
                    if (output == null) throw new FileNotFoundException(uri.toString());
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = input.read(buffer)) != -1) output.write(buffer, 0, read);
                } catch (IOException | RuntimeException error) {
                    activity.fileBridge.abort();
                    activity.postResult("Could not save " + name + ".");
                    // Returning skips the kind 2 step, so no "Saved" dialog follows a failed copy.
                    return;
                }
                activity.runOnUiThread(new CopyTask(activity, file, uri, name, 2));
            }
            // Any kind other than 1 runs this branch, not only kind 2.
            default -> {
                activity.fileBridge.abort();
                new AlertDialog.Builder(activity)
                        .setMessage("Saved " + name + ".")
                        .setPositiveButton("Open", new OpenFileListener(activity, uri, activity.pendingMimeType))
                        .setNegativeButton("Close", null)
                        .show();
            }
        }
    }
}
