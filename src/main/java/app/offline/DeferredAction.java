package app.offline;

import android.graphics.Typeface;
import android.widget.Toast;

import fonts.TypefaceTarget;

import in.simplified7.billy.OfflineActivity;

/**
 * Runnable for the UI thread; kind 0 shows a long toast, any other kind applies a typeface to a
 * target.
 */
public final class DeferredAction implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;

    public DeferredAction(Object first, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override public final void run() {
        final int selected = kind;
        // The casts below depend on kind: for kind 0, first is the activity and second the message
        // text.
        final Object value = second, receiver = first;
        switch (selected) {
            case 0 -> {
                OfflineActivity owner = (OfflineActivity) receiver; String message = (String) value; int ignored = OfflineActivity.DEFAULT_CODE;
                Toast.makeText(owner, message, Toast.LENGTH_LONG).show();
            }
            default -> ((TypefaceTarget) receiver).applyTypeface((Typeface) value);
        }
    }
}
