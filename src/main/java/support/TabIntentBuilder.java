package support;

import android.content.Intent;
import android.os.Bundle;

import androidx.emoji2.text.q_2;

/** Builds the VIEW intent that opens a page in a Custom Tab. */
public final class TabIntentBuilder {
    public final Intent intent = new Intent(Intent.ACTION_VIEW);

    /** Returns the intent, marked as a Custom Tab by the session extra, and a null start Bundle. */
    public final q_2 build() {
        Bundle extras = new Bundle();
        extras.putBinder("android.support.customtabs.extra.SESSION", null);
        intent.putExtras(extras);
        return new q_2(intent, null);
    }
}
