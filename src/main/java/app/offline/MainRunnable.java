/*
 * Two UI tasks for the main screen, chosen by action. Action 0 opens the Custom Tab unless
 * tabOpened is already set, dropping any open connection first; any other action marks the page
 * loaded and enables the open button.
 */
package app.offline;

import in.simplified7.billy.MainActivity;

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
                // tabOpened guards against opening the tab twice once the load path has already
                // succeeded.
                if (!activity.tabOpened) {
                    if (activity.connection != null) {
                        activity.connection.disconnect();
                        activity.connection = null;
                    }
                    activity.openInCustomTab();
                }
            }
            default -> {
                // Loaded is set before the timeout is removed, so a timeout already running sees
                // it and skips reopening the tab.
                activity.tabOpened = true;
                activity.handler.removeCallbacks(activity.timeoutTask);
                activity.statusText.setText("Billy");
                activity.openButton.setEnabled(true);
            }
        }
    }
}
