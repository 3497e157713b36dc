package support;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;

/** Builds the VIEW intent that opens a page in a Custom Tab. */
public final class TabIntentBuilder {
    public final Intent intent = new Intent(Intent.ACTION_VIEW);

    /** Returns the intent, marked as a Custom Tab by the session extra, and a null start Bundle. */
    public final Pair<Intent, Bundle> build() {
        Bundle extras = new Bundle();
        // The key's presence, even with a null binder, is what marks the intent as a Custom Tab.
        extras.putBinder("android.support.customtabs.extra.SESSION", null);
        // putExtras merges into extras the intent already holds instead of replacing them.
        intent.putExtras(extras);
        return new Pair<>(intent, null);
    }
}
