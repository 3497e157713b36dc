/*
 * Opens the system document picker for a page file input. Only one pending callback is kept on the
 * activity: an older one is answered with null first. The MIME filter is JSON and plain text when
 * any accepted type contains "json", otherwise PDF and images.
 */
package app.offline;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import in.simplified7.billy.OfflineActivity;

import java.util.Arrays;

/** Routes packaged-client import pickers to Android's document picker. */
public final class FileChooserClient extends WebChromeClient {
    public final OfflineActivity activity;
    public FileChooserClient(OfflineActivity activity) { this.activity = activity; }
    @Override public final boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
        if (activity.filePathCallback != null) activity.filePathCallback.onReceiveValue(null);
        activity.filePathCallback = callback;
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*");
        // An accept type of "application/json" or ".json" picks the JSON list; empty or other
        // types fall back to the PDF and image list.
        String[] requested = params.getAcceptTypes(); boolean json = Arrays.stream(requested).anyMatch(new JsonTypePredicate());
        intent.putExtra(Intent.EXTRA_MIME_TYPES, json ? new String[]{"application/json","text/plain"} :
                new String[]{"application/pdf","image/png","image/jpeg","image/webp"});
        try { activity.startActivityForResult(intent, OfflineActivity.filePathRequest); }
        catch (ActivityNotFoundException e) { activity.filePathCallback.onReceiveValue(null); activity.filePathCallback = null; activity.postResult("No file picker available."); }
        // Returning true tells the WebView the request is handled, including when no picker exists
        // and the callback was already answered with null.
        return true;
    }
}
