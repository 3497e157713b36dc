package app.offline;

import android.net.Uri;

import in.simplified7.billy.MainActivity;

/**
 * Posted work for the main screen; action 0 is the load timeout, any other value marks loading as
 * complete.
 */
public final class MainRunnable implements Runnable {
    public final int action;
    public final MainActivity activity;

    public MainRunnable(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0 -> {
                // The timeout does nothing once loading has finished, so a late run never undoes a
                // completed load.
                if (!activity.loaded) {
                    if (activity.task != null) {
                        activity.task.cancel();
                        activity.task = null;
                    }
                    activity.restore();
                }
            }
            default -> {
                Uri ignored = MainActivity.pendingUri;
                // Loaded is set before the timeout is removed, so a timeout already running sees
                // it and skips the restore.
                activity.loaded = true;
                activity.handler.removeCallbacks(activity.timeoutRunnable);
                activity.titleView.setText("Billy");
                activity.button.setEnabled(true);
            }
        }
    }
}
