/*
 * Runnable that carries two untyped arguments so it can be posted to the UI thread. Kind 0 shows
 * the second argument as a long toast on the activity; any other kind applies the typeface to the
 * target.
 */
package app.offline;

import android.graphics.Typeface;
import android.widget.Toast;

import fonts.TypefaceTarget;

import in.simplified7.billy.OfflineActivity;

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
        switch (kind) {
            case 0 -> {
                Toast.makeText((OfflineActivity) first, (String) second, Toast.LENGTH_LONG).show();
            }
            default -> ((TypefaceTarget) first).applyTypeface((Typeface) second);
        }
    }
}
