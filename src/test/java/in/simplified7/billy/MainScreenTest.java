/*
 * Checks how MainActivity opens the web app: through a bound Custom Tabs service when a browser
 * offers one, or straight through a VIEW intent when none does or the load times out. It also
 * checks that the offline button cancels a load in progress. Idling the main looper is what
 * delivers the service connection and so the tab.
 */
package in.simplified7.billy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import browser.CustomTabsBrowser;

import core.TabsConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import support.CallbackBinder;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private static final String session = "android.support.customtabs.extra.SESSION";

    /**
     * Every tab intent is a VIEW of the app's URL carrying the session extra, which marks it as a
     * Custom Tab even with a null value, and a title visibility of 1.
     */
    private static void assertTab(Intent tab, String packageName) {
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals(MainActivity.billyUrl, tab.getData());
        assertEquals(packageName, tab.getPackage());
        assertTrue(tab.getExtras().containsKey(session));
        assertEquals(1, tab.getIntExtra("android.support.customtabs.extra.TITLE_VISIBILITY", 0));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensBillyInTheBrowsersCustomTab() {
        CustomTabsBrowser browser = BillyLauncher.installBrowser();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();

        ViewGroup root = (ViewGroup) main.statusText.getParent();
        String[] texts = {"Billy", "Open Billy account", "Offline purchases", "Offline purchases stay on this device."};
        for (int i = 0; i < texts.length; i++) assertEquals(texts[i], ((TextView) root.getChildAt(i)).getText().toString());
        // One warmup, a session binder and the hinted URL show that all three service calls were
        // made before the tab opened.
        assertEquals(1, browser.warmups);
        assertTrue(browser.session instanceof CallbackBinder);
        assertEquals(MainActivity.billyUrl, browser.hintedUrl);
        assertTab(shadowOf(main).getNextStartedActivity(), "com.android.chrome");
        assertTrue(main.openButton.isEnabled());

        // The button connects again, so the browser sees a second warmup.
        main.openButton.performClick();
        idle();
        assertTab(shadowOf(main).getNextStartedActivity(), "com.android.chrome");
        assertEquals(2, browser.warmups);
        assertEquals(1, app.getBoundServiceConnections().size());
        // The status text returns to the title once the tab has opened.
        assertEquals("Billy", main.statusText.getText().toString());

        // Once the tab is open the timeout is gone: nothing more happens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(1, app.getBoundServiceConnections().size());
    }

    @Test
    public void opensBillyWithoutACustomTabsBrowser() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // With no service to bind, the tab still opens, with no package set.
        assertTab(shadowOf(main).getNextStartedActivity(), null);

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // When even that VIEW intent resolves to nothing, nothing starts, the status asks the user
        // to fix the browser, and the button stays enabled for another try.
        main.openButton.performClick();
        idle();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("Enable or update a browser, then open Billy again.", main.statusText.getText().toString());
        assertTrue(main.openButton.isEnabled());
    }

    @Test
    public void loadTimeoutOpensTheTabDirectlyOnlyWhileItIsNotOpen() {
        BillyLauncher.installBrowser();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Only created: the browser's service has not answered yet.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        TabsConnection pending = main.connection;
        assertEquals("Opening Billy...", main.statusText.getText().toString());
        assertFalse(main.openButton.isEnabled());
        // The load is pending: the status shows progress, the button is disabled and the timeout
        // is posted on the handler.
        assertTrue(main.handler.hasCallbacks(main.timeoutTask));

        // Running the timeout by hand drops and unbinds the connection and opens the tab without
        // waiting for the service.
        main.timeoutTask.run();
        assertNull(main.connection);
        assertTrue(app.getUnboundServiceConnections().contains(pending));
        assertTab(shadowOf(main).getNextStartedActivity(), "com.android.chrome");

        // The late answer of the dropped connection and a second timeout open nothing.
        idle();
        // disconnect cleared bound, so onServiceConnected returns at once when idle delivers the
        // late answer; the timeout run again starts nothing.
        main.timeoutTask.run();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(main.openButton.isEnabled());
    }

    @Test
    public void offlinePurchasesDropsTheLoadAndOpensTheOfflineScreen() {
        BillyLauncher.installBrowser();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        TabsConnection pending = main.connection;
        ((ViewGroup) main.statusText.getParent()).getChildAt(2).performClick();

        // Tapping offline cancels the posted timeout and drops the connection before starting
        // OfflineActivity.
        assertFalse(main.handler.hasCallbacks(main.timeoutTask));
        assertNull(main.connection);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().contains(pending));
        assertTrue(main.openButton.isEnabled());
        assertEquals(OfflineActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Idling afterwards shows no late tab follows the offline screen.
        idle();
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
