/*
 * Builds a small launcher screen in code, looks for a browser that offers the Custom Tabs service,
 * and at once tries to open the Billy web app through a TabsConnection. openBilly tears down any
 * earlier connection and pending timeout, disables the open button, and starts a new connection
 * with an eight-second timeout posted on the main-thread handler. If setup throws, it falls back
 * to openInCustomTab, which launches the tab directly and re-enables the button. The handler,
 * timeoutTask, connection and tabOpened are public fields shared with the listener and runnable
 * objects built with this activity.
 */
package in.simplified7.billy;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import core.TabPage;
import core.TabsConnection;

import app.offline.MainClickListener;
import app.offline.MainRunnable;
import app.offline.MainController;

import support.SessionCallback;
import support.TabIntentBuilder;

import java.util.Collections;
import java.util.List;

public final class MainActivity extends Activity {
    public static final Uri billyUrl =
            Uri.parse("https://www.billy-app.example/life-administration/billy/app/?shell=standalone");
    private static final String chromePackage = "com.android.chrome";

    /**
     * Main-looper handler, so postDelayed and removeCallbacks act on one queue; removeCallbacks
     * only cancels this exact timeoutTask instance, which is why it is kept in a field.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final MainRunnable timeoutTask = new MainRunnable(this, 0);

    public TabsConnection connection;
    public TextView statusText;
    public Button openButton;
    public String packageName;
    /**
     * Reset to false at the start of each openBilly attempt and set to true in openInCustomTab
     * once startActivity returns without throwing.
     */
    public boolean tabOpened;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        // 24 dp converted to pixels and rounded, for example density 2.0 gives 48 px and density
        // 2.625 gives 63 px on every side.
        int padding = Math.round(24 * getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);

        statusText = new TextView(this);
        statusText.setGravity(Gravity.CENTER);
        statusText.setTextSize(20);
        openButton = new Button(this);
        openButton.setText("Open Billy account");
        // Both buttons share MainClickListener and are told apart only by the integer passed with
        // the activity.
        openButton.setOnClickListener(new MainClickListener(this, 0));

        root.addView(statusText);
        root.addView(openButton);

        Button offlineButton = new Button(this);
        offlineButton.setText("Offline purchases");
        offlineButton.setOnClickListener(new MainClickListener(this, 1));
        root.addView(offlineButton);

        TextView offlineNote = new TextView(this);
        offlineNote.setText("Offline purchases stay on this device.");
        offlineNote.setGravity(Gravity.CENTER);
        root.addView(offlineNote);
        setContentView(root);

        // Pick the first candidate browser that offers the Custom Tabs service.
        List<String> candidates = Collections.singletonList(chromePackage);
        PackageManager packageManager = getPackageManager();
        Intent serviceIntent = new Intent("android.support.customtabs.action.CustomTabsService");
        String found = null;
        // resolveService returns null when a package is missing or doesn't export the service, so
        // the loop keeps the first candidate that answers; with this one-element list, found ends
        // up as Chrome's package or null.
        for (String candidate : candidates) {
            serviceIntent.setPackage(candidate);
            if (packageManager.resolveService(serviceIntent, 0) != null) {
                found = candidate;
                break;
            }
        }
        // From API 30, package visibility can hide other apps from resolveService unless the
        // manifest declares queries, so a null result there is logged as a warning.
        if (found == null && Build.VERSION.SDK_INT >= 30) {
            Log.w("CustomTabsClient",
                    "Unable to find any Custom Tabs packages, you may need to add a <queries> element to your manifest. See the docs for CustomTabsClient#getPackageName.");
        }
        // May stay null; openInCustomTab then leaves the intent without a package, so the system
        // picks a handler for the URL.
        packageName = found;
        openBilly();
    }

    @Override
    public final void onDestroy() {
        handler.removeCallbacks(timeoutTask);
        if (connection != null) {
            connection.disconnect();
        }
        super.onDestroy();
    }

    public final void openBilly() {
        // Clearing the old timeout and connection first keeps a retry from leaving two timers or
        // two open connections behind.
        handler.removeCallbacks(timeoutTask);
        if (connection != null) {
            connection.disconnect();
        }

        tabOpened = false;
        openButton.setEnabled(false);
        statusText.setText("Opening Billy...");

        try {
            connection = new TabsConnection(this, packageName);
            // The timeout is posted before connect, so it also covers a connect call that never
            // reports back; 8_000 is in milliseconds.
            handler.postDelayed(timeoutTask, 8_000);
            connection.connect(
                    new TabPage(billyUrl),
                    new SessionCallback(11),
                    new MainRunnable(this, 1),
                    new MainController(this));
        } catch (RuntimeException error) {
            // A RuntimeException from the constructor or from connect lands here; the connection
            // is disconnected and nulled so onDestroy won't act on it again.
            if (connection != null) {
                connection.disconnect();
                connection = null;
            }
            openInCustomTab();
        }
    }

    public final void openInCustomTab() {
        handler.removeCallbacks(timeoutTask);
        try {
            TabIntentBuilder builder = new TabIntentBuilder();
            // Value 1 is the Custom Tabs SHOW_PAGE_TITLE setting, so the toolbar shows the page
            // title.
            builder.intent.putExtra("android.support.customtabs.extra.TITLE_VISIBILITY", 1);
            Pair<Intent, Bundle> customTab = builder.build();
            Intent tabIntent = customTab.first;
            if (packageName != null) {
                tabIntent.setPackage(packageName);
            }
            tabIntent.setData(billyUrl);
            // The pair's second element is passed as activity options; if startActivity throws,
            // the lines after it are skipped and tabOpened stays false.
            startActivity(tabIntent, customTab.second);
            tabOpened = true;
            handler.removeCallbacks(timeoutTask);
            statusText.setText("Billy");
            openButton.setEnabled(true);
        } catch (ActivityNotFoundException | SecurityException error) {
            statusText.setText("Enable or update a browser, then open Billy again.");
            openButton.setEnabled(true);
        }
    }
}
