package browser;

import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Stand-in for a browser's Custom Tabs service, not a browser: it answers warmup (2), newSession
 * (3, keeping the callback binder) and mayLaunchUrl (4, keeping the hinted URL) with true, and
 * leaves other codes to Binder.
 */
public final class CustomTabsBrowser extends Binder {
    public static final String DESCRIPTOR = "android.support.customtabs.ICustomTabsService";

    public int warmups;
    public IBinder session;
    public Uri hintedUrl;

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code < 2 || code > 4) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        if (code == 2) {
            data.readLong();
            warmups++;
        } else if (code == 3) {
            session = data.readStrongBinder();
        } else {
            data.readStrongBinder();
            hintedUrl = data.readTypedObject(Uri.CREATOR);
        }
        reply.writeNoException();
        reply.writeInt(1);
        return true;
    }
}
