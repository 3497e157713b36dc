/*
 * Gathers one-line static wrappers around a constant and methods that first appear in Android API
 * level 34, covering accessibility nodes, velocity tracking, fling limits, text line height and
 * activity launch options. Keeping these references in their own class lets other code reach them
 * through a plain method call. Callers must check the SDK version first, since any of them fails
 * at runtime on an older release.
 */
package support;

import android.app.ActivityOptions;
import android.graphics.Rect;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

public abstract class Api34Compat {
	
    public static AccessibilityNodeInfo.AccessibilityAction scrollInDirectionAction() { 
        return AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_IN_DIRECTION; 
    } 

	
	public static float getAxisVelocity(VelocityTracker vt, int axis) {
        return vt.getAxisVelocity(axis);
    }


	
    public static void getBoundsInWindow(AccessibilityNodeInfo obj, Rect r) { 
        obj.getBoundsInWindow(r); 
    } 

	
	public static CharSequence getContainerTitle(AccessibilityNodeInfo obj) { 
        return obj.getContainerTitle(); 
    } 

	
    public static int getScaledMaximumFlingVelocity(ViewConfiguration obj, int inputDeviceId, 
            int axis, int source) { 
        return obj.getScaledMaximumFlingVelocity(inputDeviceId, axis, source); 
    } 
	
	
    public static int getScaledMinimumFlingVelocity(ViewConfiguration obj, int inputDeviceId, int axis, 
            int source) { 
        return obj.getScaledMinimumFlingVelocity(inputDeviceId, axis, source); 
    } 
	
	
    public static boolean isAccessibilityDataSensitive(AccessibilityNodeInfo obj) { 
        return obj.isAccessibilityDataSensitive(); 
    } 
	
	
    public static void setLineHeight(TextView obj, int unit, float lineHeight) { 
        obj.setLineHeight(unit, lineHeight); 
    } 
	
	
    /**
     * Always passes false, turning off sharing of the launching app's identity with the started
     * activity.
     */
    public static void disableShareIdentity(ActivityOptions opts) { 
        opts.setShareIdentityEnabled(false); 
    } 

}
