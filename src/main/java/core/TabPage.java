package core;

import android.net.Uri;

/** Holds the page Uri that a Custom Tabs connection hints to the browser. */
public final class TabPage {
    /**
     * Sent to the browser as the page to prepare before the tab opens.
     */
    public final Uri uri;

    public TabPage(Uri uri) {
        this.uri = uri;
    }
}
