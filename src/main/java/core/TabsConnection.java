package core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import app.offline.MainController;
import app.offline.MainRunnable;

import in.simplified7.billy.MainActivity;

import support.CallbackBinder;
import support.SessionCallback;

import java.util.List;

/**
 * Binds a browser's Custom Tabs service, warms it up, opens a session and hints the page, then has
 * the controller open the tab.
 */
public final class TabsConnection implements ServiceConnection {
    /**
     * The action and descriptor are matched by the browser's service, so they must stay exactly as
     * written.
     */
    private static final String serviceAction = "android.support.customtabs.action.CustomTabsService";
    private static final String serviceDescriptor = "android.support.customtabs.ICustomTabsService";

    public final MainActivity activity;
    public final String packageName;
    public TabPage page;
    public SessionCallback callback;
    public MainRunnable runnable;
    public MainController controller;
    public boolean bound;

    public TabsConnection(MainActivity activity, String packageName) {
        this.activity = activity;
        this.packageName = packageName;
    }

    /** Throws IllegalStateException when the service cannot be bound, so the caller opens the tab itself. */
    public final void connect(TabPage page, SessionCallback callback, MainRunnable runnable, MainController controller) {
        this.page = page;
        this.callback = callback;
        this.runnable = runnable;
        this.controller = controller;
        Intent intent = new Intent(serviceAction);
        if (packageName != null) {
            intent.setPackage(packageName);
        }
        // Even a refused bind is released through unbindService, so it counts as bound.
        boolean accepted = activity.bindService(intent, this, Context.BIND_AUTO_CREATE);
        // Set before the check, so a refused bind is still released by disconnect.
        bound = true;
        if (!accepted) {
            throw new IllegalStateException("No Custom Tabs service to bind");
        }
    }

    /** Unbinds once; later calls do nothing. */
    public final void disconnect() {
        if (bound) {
            // Cleared before unbinding, so a late onServiceConnected on this connection returns
            // early.
            bound = false;
            activity.unbindService(this);
        }
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // A connection dropped by disconnect may still be answered, and it must not open a tab.
        if (!bound) {
            return;
        }
        // One binder is both the new session and the hint's session, which ties the hint to that
        // session.
        CallbackBinder session = new CallbackBinder(callback);
        try {
            // Warm up, open the session, then hint the page; the hint names the session, so it
            // must follow the call that creates it.
            Parcel warmup = request();
            // Zero flags for the warm-up.
            warmup.writeLong(0L);
            call(service, 2, warmup);
            Parcel newSession = request();
            newSession.writeStrongBinder(session);
            call(service, 3, newSession);
            Parcel mayLaunchUrl = request();
            mayLaunchUrl.writeStrongBinder(session);
            // Typed writes mark null values as absent, so the null extras and the null list of
            // other pages reach the browser as missing.
            mayLaunchUrl.writeTypedObject(page.uri, 0);
            mayLaunchUrl.writeTypedObject((Bundle) null, 0);
            mayLaunchUrl.writeTypedList((List<Bundle>) null);
            call(service, 4, mayLaunchUrl);
        } catch (RemoteException | RuntimeException error) {
            // The hints only speed the page up; the tab opens without them.
        }
        // Runs whether or not the hints succeeded; only a disconnected connection skips it.
        controller.openTab(activity, page, packageName, runnable);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
    }

    /**
     * Every request starts with the interface token, which the service checks before reading the
     * arguments.
     */
    private static Parcel request() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(serviceDescriptor);
        return data;
    }

    /**
     * Recycles both parcels in every case, so each request parcel serves exactly one call.
     */
    private static void call(IBinder service, int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            service.transact(code, data, reply, 0);
            // Rethrows an exception the service wrote into the reply, so it lands in the caller's
            // catch.
            reply.readException();
            // The answer is a boolean; the tab opens whatever the browser says.
            reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
