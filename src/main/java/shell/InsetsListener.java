package shell;

import android.view.View;
import android.view.WindowInsets;

/** Keeps the view clear of the system bars by padding it with the system window insets. */
public final class InsetsListener implements View.OnApplyWindowInsetsListener {
    @Override
    @SuppressWarnings("deprecation")
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
        // Replaces any padding the view set itself, on every inset change.
        view.setPadding(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
                insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
        // Consumed so child views do not pad again for the same bars.
        return insets.consumeSystemWindowInsets();
    }
}
