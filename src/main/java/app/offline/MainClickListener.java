package app.offline;

import android.content.Intent;
import android.view.View;

import in.simplified7.billy.MainActivity;
import in.simplified7.billy.OfflineActivity;

/**
 * Click handler for the main screen; action 0 opens the Billy account, any other value abandons
 * loading and opens the offline screen.
 */
public final class MainClickListener implements View.OnClickListener {
    public final int action;
    public final MainActivity activity;

    public MainClickListener(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0 -> {
                activity.openBilly();
            }
            default -> {
                // The timeout is removed and the connection dropped first so neither can fire after
                // the offline screen has been started.
                activity.handler.removeCallbacks(activity.timeoutTask);
                if (activity.connection != null) {
                    activity.connection.disconnect();
                    activity.connection = null;
                }
                activity.tabOpened = true;
                activity.openButton.setEnabled(true);
                activity.startActivity(new Intent(activity, OfflineActivity.class));
            }
        }
    }
}
