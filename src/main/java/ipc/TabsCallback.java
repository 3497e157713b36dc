package ipc;

import android.os.IInterface;

/** The browser's callback interface for a Custom Tabs session. */
public interface TabsCallback extends IInterface {
    /**
     * The interface token for calls from the browser; it must stay exactly this string.
     */
    String DESCRIPTOR = "android.support.customtabs.ICustomTabsCallback";
}
