/*
 * Carries one incoming callback event from CallbackBinder onto the main thread, keeping only the
 * binder and an integer type tag. Each constructor matches the argument shape of one transaction.
 * Four of them fix the type themselves (1, 5, 6 and 8), while the others take it from the caller.
 * run switches on that tag, and each branch touches only binder.callback.
 */
package support;

import android.net.Uri;
import android.os.Bundle;

public final class CallbackTask implements Runnable {
    public final int type;
    public final CallbackBinder binder;

    /**
     * The event arguments are accepted but not stored, so run has no access to them.
     */
    public CallbackTask(CallbackBinder binder, Bundle extras, int type) {
        this.type = type;
        this.binder = binder;
    }

    public CallbackTask(CallbackBinder binder, String name, Bundle extras, int type) {
        this.type = type;
        this.binder = binder;
    }

    public CallbackTask(CallbackBinder binder, int value, Bundle extras) {
        this.type = 1;
        this.binder = binder;
    }

    public CallbackTask(CallbackBinder binder, int value, Uri uri, boolean flag, Bundle extras) {
        this.type = 5;
        this.binder = binder;
    }

    public CallbackTask(CallbackBinder binder, int first, int second, Bundle extras) {
        this.type = 6;
        this.binder = binder;
    }

    public CallbackTask(CallbackBinder binder, int first, int second, int third, int fourth, int fifth,
            Bundle extras) {
        this.type = 8;
        this.binder = binder;
    }

    // Every event only checks that the callback is present.
    @Override
    public final void run() {
        // getClass() on a null callback throws NullPointerException, so a missing callback shows
        // up on the main thread when the event runs, not when the binder received it.
        switch (type) {
            case 0:
                binder.callback.getClass();
                return;
            case 1:
                binder.callback.getClass();
                return;
            case 2:
                binder.callback.getClass();
                return;
            case 3:
                binder.callback.getClass();
                return;
            case 4:
                binder.callback.getClass();
                return;
            case 5:
                binder.callback.getClass();
                return;
            case 6:
                binder.callback.getClass();
                return;
            case 7:
                binder.callback.getClass();
                return;
            case 8:
                binder.callback.getClass();
                return;
            default:
                binder.callback.getClass();
                return;
        }
    }
}
