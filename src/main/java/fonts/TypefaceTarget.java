package fonts;

import android.graphics.Typeface;

/** Receives a typeface once it is ready; DeferredAction applies it on the UI thread. */
public interface TypefaceTarget {
    /**
     * A single-method interface, so a method reference such as a list's add can serve as a target.
     */
    void applyTypeface(Typeface typeface);
}
