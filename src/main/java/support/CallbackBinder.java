/*
 * Implements the TabsCallback binder interface by hand. onTransact reads each call's arguments
 * from the parcel in the sender's write order, wraps most events in a CallbackTask and posts it to
 * the main looper, so events run one at a time on the UI thread in arrival order. The interface
 * query and the highest call code are answered inline. Code 7 replies at once with a null Bundle,
 * and other codes go to Binder's default handling.
 */
package support;

import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import ipc.TabsCallback;

public final class CallbackBinder extends Binder implements TabsCallback {
 
    public final SessionCallback callback; 
 
    /**
     * Created on the main looper because incoming transactions run on binder pool threads, not the
     * UI thread.
     */
    public final Handler handler; 

    public CallbackBinder(SessionCallback callback) { 
        super(); 
        this.callback = callback; 
        attachInterface(this, DESCRIPTOR); 
        handler = new Handler(Looper.getMainLooper()); 
    } 
 
    @Override 
    public final IBinder asBinder() { 
        return this; 
    } 
 
    @Override 
    public final boolean onTransact(int code, Parcel data, 
            Parcel reply, int flags) throws RemoteException { 
        // Each code in the call range must carry the interface token; a mismatch makes
        // enforceInterface throw SecurityException before any argument is read.
        if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) { 
            data.enforceInterface(TabsCallback.DESCRIPTOR); 
        } 
        if (code == INTERFACE_TRANSACTION) { 
            //noinspection ConstantConditions 
            reply.writeString(TabsCallback.DESCRIPTOR); 
            return true; 
        } else if (code == LAST_CALL_TRANSACTION) {
            reply.writeNoException(); 
            reply.writeInt(1);
            return true; 
        } else { 
            switch (code) { 
            // Codes 4 and 5 write a no-exception header after posting, so a waiting caller gets a
            // reply; the other posted codes return true with an empty reply.
            case 4: { 
                final Bundle arg = data.readTypedObject( 
                        Bundle.CREATOR); 
                handler.post(new CallbackTask(this, arg, 3)); 
                reply.writeNoException(); 
                return true; 
            } 
            case 5: { 
                final String arg1 = data.readString(); 
                final Bundle arg2 = data.readTypedObject( 
                        Bundle.CREATOR); 
                handler.post(new CallbackTask(this, arg1, arg2, 4)); 
                reply.writeNoException(); 
                return true; 
            } 
            case 6: { 
                final int arg1 = data.readInt(); 
                final Uri arg2 = data.readTypedObject( 
                        Uri.CREATOR); 
                // The flag travels as an int, so any non-zero value reads as true; the reads must
                // follow the sender's write order, or every later field shifts.
                final boolean arg3 = data.readInt() != 0; 
                final Bundle arg4 = data.readTypedObject( 
                        Bundle.CREATOR); 
                handler.post(new CallbackTask(this, 
                        arg1, arg2, arg3, arg4)); 
                return true; 
            } 
            case 7: { 
                final String arg1 = data.readString(); 
                final Bundle arg2 = data.readTypedObject( 
                        Bundle.CREATOR); 
                // A null Bundle goes back to the caller as a null marker from writeTypedObject,
                // and nothing is posted to the handler.
                final Bundle result = null; 
                reply.writeNoException(); 
                reply.writeTypedObject(result, 
                        Parcelable.PARCELABLE_WRITE_RETURN_VALUE); 
                return true; 
            } 
            case 8: { 
                final int arg1 = data.readInt(); 
                final int arg2 = data.readInt(); 
                final Bundle arg3 = data.readTypedObject( 
                        Bundle.CREATOR); 
                handler.post(new CallbackTask(this, 
                        arg1, arg2, arg3)); 
                return true; 
            } 
            case 9: { 
                final Bundle arg = data.readTypedObject( 
                        Bundle.CREATOR); 
                handler.post(new CallbackTask(this, arg, 7)); 
                return true; 
            } 
            case 10: { 
                final int arg1 = data.readInt(); 
                final int arg2 = data.readInt(); 
                final int arg3 = data.readInt(); 
                final int arg4 = data.readInt(); 
                final int arg5 = data.readInt(); 
                final Bundle arg6 = data.readTypedObject( 
                        Bundle.CREATOR); 
                handler.post(new CallbackTask(this, 
                        arg1, arg2, arg3, arg4, arg5, arg6)); 
                return true; 
            } 
            case 11: { 
                final Bundle arg = data.readTypedObject( 
                        Bundle.CREATOR); 
                handler.post(new CallbackTask(this, arg, 9)); 
                return true; 
            } 
            case 12: { 
                final Bundle arg = data.readTypedObject( 
                        Bundle.CREATOR); 
                // Code 12 maps to task type 0; task types differ from transaction codes, for
                // example code 2 becomes type 1 and code 11 becomes type 9.
                handler.post(new CallbackTask(this, arg, 0)); 
                return true; 
            } 
            case 2: { 
                final int arg1 = data.readInt(); 
                final Bundle arg2 = data.readTypedObject( 
                        Bundle.CREATOR); 
                handler.post(new CallbackTask(this, arg1, arg2)); 
                return true; 
            } 
            case 3: { 
                final String arg1 = data.readString(); 
                final Bundle arg2 = data.readTypedObject( 
                        Bundle.CREATOR); 
                handler.post(new CallbackTask(this, arg1, arg2, 2)); 
                return true; 
            } 
            default: { 
                // Unknown codes fall back to Binder's default handling, which covers standard
                // system codes and otherwise returns false.
                return super.onTransact(code, data, reply, flags); 
            } 
            } 
        } 
    } 
}
