/*
 * Drives CallbackBinder through raw Binder transactions the way a browser would, checking each
 * reply's shape and that callback work is queued on the main looper. The call helper writes an
 * interface token, an optional string and an empty Bundle, so both tests share one argument layout
 * and differ only in code and token.
 */
package support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import ipc.TabsCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallbackBinderTest {
    /**
     * JUnit builds a new instance per test method, so each test starts with an untouched binder.
     */
    private final CallbackBinder binder = new CallbackBinder(new SessionCallback(11));

    /** Sends a call as a browser does: interface token (or another interface's), then the arguments. */
    private Parcel call(int code, boolean token, String name) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(token ? TabsCallback.DESCRIPTOR : "android.support.customtabs.ICustomTabsService");
        // With a null name the Bundle sits right after the token.
        if (name != null) data.writeString(name);
        data.writeTypedObject(new Bundle(), 0);
        binder.transact(code, data, reply, 0);
        data.recycle();
        return reply;
    }

    @Test
    public void answersBrowserCallbacksOnTheMainThread() throws RemoteException {
        Parcel reply = Parcel.obtain();
        binder.transact(IBinder.INTERFACE_TRANSACTION, Parcel.obtain(), reply, 0);
        reply.setDataPosition(0);
        assertEquals(TabsCallback.DESCRIPTOR, reply.readString());

        reply = call(IBinder.LAST_CALL_TRANSACTION, true, null);
        reply.readException();
        assertEquals(1, reply.readInt());

        // Replies carrying no exception show that codes 4, 5 and 7 are accepted, while code 12
        // gets a reply with no data at all.
        call(4, true, null).readException();
        call(5, true, "event").readException();
        reply = call(7, true, "extra");
        reply.readException();
        assertNull(reply.readTypedObject(Bundle.CREATOR));
        assertEquals(0, call(12, true, null).dataSize());

        // Events wait for the main thread.
        assertFalse(shadowOf(Looper.getMainLooper()).isIdle());
        // Running the queued work empties the main looper's queue, so it reads as idle again.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
    }

    @Test
    public void refusesCallsForAnotherInterface() {
        // Both a regular code and LAST_CALL_TRANSACTION reject the foreign token, and the idle
        // looper afterward shows nothing was queued.
        assertThrows(SecurityException.class, () -> call(4, false, null).readException());
        assertThrows(SecurityException.class, () -> call(IBinder.LAST_CALL_TRANSACTION, false, null).readException());
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
    }
}
