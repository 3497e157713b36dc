/*
 * Dialog button handler that opens a saved file in another app, passing read permission for its
 * URI along with its MIME type.
 */
package app.offline;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import in.simplified7.billy.OfflineActivity;

public final class OpenFileListener implements DialogInterface.OnClickListener {
    public final OfflineActivity activity;
    public final Uri uri;
    public final String mimeType;

    public OpenFileListener(OfflineActivity activity, Uri uri, String mimeType) {
        this.activity = activity;
        this.uri = uri;
        this.mimeType = mimeType;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        try {
            // The grant flag lets the viewer read a content URI it would otherwise be denied.
            activity.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, mimeType).
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
        } catch (ActivityNotFoundException e) {
            // Without a matching viewer the click only posts a message instead of crashing.
            activity.postResult("Install a PDF or image viewer to open this file.");
        }
    }
}
