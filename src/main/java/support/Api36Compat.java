/*
 * Static wrappers for accessibility-node and activity-option methods added in Android API level
 * 36; each should be called only after a runtime check that the device runs that level or newer.
 */
package support;

import android.app.ActivityOptions;
import android.view.accessibility.AccessibilityNodeInfo;

public abstract class Api36Compat {
	
	public static int getChecked(AccessibilityNodeInfo obj) {
        return obj.getChecked();
    }


    public static int getExpandedState(AccessibilityNodeInfo obj) {
        return obj.getExpandedState();
    }
    

    public static CharSequence getSupplementalDescription(AccessibilityNodeInfo obj) {
        return obj.getSupplementalDescription();
    }
    

    public static boolean isFieldRequired(AccessibilityNodeInfo obj) {
        return obj.isFieldRequired();
    }
    

    public static void setAllowPassThroughOnTouchOutside(ActivityOptions opts, boolean allowed) {
        opts.setAllowPassThroughOnTouchOutside(allowed);
    }

}
