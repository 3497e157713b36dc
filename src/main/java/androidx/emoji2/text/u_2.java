package androidx.emoji2.text;

import android.net.Uri;

/** Holds the page Uri that a Custom Tabs connection hints to the browser. */
public final class u_2 {
    public final Uri uri;

    public u_2(Uri uri) {
        this.uri = uri;
    }
}
