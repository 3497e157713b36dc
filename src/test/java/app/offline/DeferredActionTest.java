/*
 * Checks both kinds of DeferredAction: kind 0 shows its text on the activity as a long toast, and
 * kind 1 hands its typeface to a TypefaceTarget.
 */
package app.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Typeface;
import android.widget.Toast;

import in.simplified7.billy.OfflineActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import fonts.TypefaceTarget;

@RunWith(RobolectricTestRunner.class)
public class DeferredActionTest {
    @Test
    public void showsALongToastOrAppliesATypeface() {
        OfflineActivity activity = Robolectric.buildActivity(OfflineActivity.class).setup().get();
        new DeferredAction(activity, "Saved.", 0).run();
        assertEquals("Saved.", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());

        List<Typeface> applied = new ArrayList<>();
        // The method reference records what the action applies, so the test can check that the
        // very same Typeface instance arrives.
        TypefaceTarget target = applied::add;
        new DeferredAction(target, Typeface.MONOSPACE, 1).run();
        assertSame(Typeface.MONOSPACE, applied.get(0));
    }
}
