package app.offline;

import core.TabPage;

import in.simplified7.billy.MainActivity;

public final class MainController {
    public final MainActivity activity;

    public MainController(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * All parameters are ignored; this always has the held activity open the Custom Tab.
     */
    public final void openTab(@SuppressWarnings("unused") MainActivity activity, @SuppressWarnings("unused") TabPage page, @SuppressWarnings("unused") String identifier, @SuppressWarnings("unused") MainRunnable callback) {
        this.activity.openInCustomTab();
    }
}
