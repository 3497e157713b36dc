package app.offline;

import android.content.ActivityNotFoundException;
import android.content.Intent;

import in.simplified7.billy.OfflineActivity;

/** UI-thread step of an export; kind 3 asks where to save the staged file. */
public final class ExportStep implements Runnable {
    public final int kind;
    public final ExportBridge bridge;

    public ExportStep(int kind, ExportBridge bridge) {
        this.kind = kind;
        this.bridge = bridge;
    }

    @Override
    public final void run() {
        // Only kind 3 has work; any other kind makes run a no-op.
        switch (kind) {
            case 3 -> {
                // The picker is filled from the activity's pending export, so its MIME type and
                // file name must be set before this step runs.
                OfflineActivity activity = bridge.activity;
                Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE)
                        .setType(activity.pendingMimeType).putExtra(Intent.EXTRA_TITLE, activity.pendingFileName);
                // Request code 11 brings the chosen place back to OfflineActivity.onActivityResult.
                try { activity.startActivityForResult(intent, OfflineActivity.exportRequest); }
                catch (ActivityNotFoundException e) { bridge.abort(); activity.postResult("No file picker available."); }
            }
        }
    }
}
