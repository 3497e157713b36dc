/*
 * Runs the app's first screens under Robolectric and prints what they show instead of asserting.
 * installBrowser makes a bind to the Custom Tabs action on the browser package resolve to a
 * CustomTabsBrowser binder. start then builds MainActivity and idles so the service connects and
 * the tab opens. It reads the screen's texts and the started tab intent, taps the offline entry
 * and builds OfflineActivity from the intent that tap started. Other tests reuse installBrowser on
 * its own.
 */
package in.simplified7.billy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import browser.CustomTabsBrowser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Starts Billy under Robolectric the way Android would: installs the stand-in browser, opens the
 * main screen, taps "Offline purchases" and opens the offline page. Run with -Dtest=BillyLauncher.
 */
@RunWith(RobolectricTestRunner.class)
public class BillyLauncher {
    public static final String browserPackage = "com.android.chrome";
    public static final String serviceAction = "android.support.customtabs.action.CustomTabsService";

    /** Registers the stand-in as com.android.chrome's Custom Tabs service, as installing a browser would. */
    public static CustomTabsBrowser installBrowser() {
        Application application = RuntimeEnvironment.getApplication();
        // The service class name only labels the component; what counts is that the Custom Tabs
        // action resolves to it and that binds receive the returned binder.
        ComponentName service = new ComponentName(browserPackage, browserPackage + ".CustomTabsService");
        ShadowPackageManager packages = shadowOf(application.getPackageManager());
        packages.addServiceIfNotPresent(service);
        packages.addIntentFilterForService(service, new IntentFilter(serviceAction));
        CustomTabsBrowser browser = new CustomTabsBrowser();
        // This intent must match what TabsConnection binds with, the action plus the package, or
        // Robolectric will not hand out this binder.
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(serviceAction).setPackage(browserPackage), service, browser);
        return browser;
    }

    @Test
    public void start() throws Exception {
        installBrowser();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling delivers onServiceConnected, which sends the hints and opens the tab; without it
        // no tab intent would be started yet.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup root = (ViewGroup) main.statusText.getParent();
        System.out.println("Main screen:");
        for (int i = 0; i < root.getChildCount(); i++) {
            System.out.println("  [" + ((TextView) root.getChildAt(i)).getText() + "]");
        }
        Intent tab = shadowOf(main).getNextStartedActivity();
        System.out.println("Custom Tab: " + tab + " package=" + tab.getPackage() + " data=" + tab.getData());

        // Child 2 is the offline purchases button, after the title and the open button.
        View offlineButton = root.getChildAt(2);
        offlineButton.performClick();
        Intent offline = shadowOf(main).getNextStartedActivity();
        System.out.println("Offline: " + offline);
        // Passing the started intent builds OfflineActivity as that launch would.
        OfflineActivity page = Robolectric.buildActivity(OfflineActivity.class, offline).setup().get();
        System.out.println("Offline page loads: " + shadowOf(page.webView).getLastLoadedUrl());
    }
}
