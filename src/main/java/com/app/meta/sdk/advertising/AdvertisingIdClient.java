/*
 * Reads the device advertising id by binding to the Play services identifier service and calling
 * it over raw Binder transactions. getAdvertisingInfo checks the thread and the Play package,
 * binds through AdvertisingServiceConnection, and blocks until the binder arrives. It then wraps
 * the binder in AdvertisingIdService for the id and flag calls, and unbinds in every case once the
 * bind has succeeded. Each connection object serves one bind and one wait.
 */
package com.app.meta.sdk.advertising;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.app.meta.sdk.device.check.InstallerUtil;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class AdvertisingIdClient {
    public static AdvertisingInfo getAdvertisingInfo(Context context) throws Exception {
        // Waiting for the binder can block for up to 11 seconds, so callers on the main thread are
        // refused outright.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot be called from the main thread");
        } else {
            try {
                PackageManager pm = context.getPackageManager();
                // This is only a presence check: if the package is not installed, getPackageInfo
                // throws and the caller gets that exception before any bind.
                pm.getPackageInfo(InstallerUtil.GOOGLE_PLAY_PACKAGE, 0);
            } catch (Exception e) {
                throw e;
            }

            AdvertisingServiceConnection connection = new AdvertisingServiceConnection();
            Intent intent = new Intent();
            intent.setAction("com.google.android.gms.ads.identifier.service.START");
            intent.setPackage("com.google.android.gms");

            // A false return means nothing was bound, so the exception is thrown before the try
            // whose finally unbinds.
            if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                throw new IOException("Google Play connection failed");
            }
            try {
                // Null means no binder arrived within 11 seconds, and it is reported as the same
                // connection failure.
                IBinder binder = connection.awaitBinder();
                if (binder == null) {
                    throw new IOException("Google Play connection failed");
                } else {
                    AdvertisingIdService service = new AdvertisingIdService(binder);
                    return new AdvertisingInfo(service.getId(), service.isTrackingLimited(true));
                }
            } catch (Exception e) {
                throw e;
            } finally {
                context.unbindService(connection);
            }
        }
    }

    /**
     * Passes the binder from the binding callback to the waiting caller through a one-slot queue.
     */
    private final static class AdvertisingServiceConnection implements ServiceConnection {
        boolean awaited = false;
        private final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<>(1);

        AdvertisingServiceConnection() {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                this.binderQueue.put(service);
            } catch (InterruptedException e) {
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        /**
         * Allowed once per connection; a second call throws. poll returns null on timeout instead
         * of throwing.
         */
        public IBinder awaitBinder() throws InterruptedException {
            if (this.awaited) {
                throw new IllegalStateException();
            } else {
                this.awaited = true;
                return this.binderQueue.poll(11L, TimeUnit.SECONDS);
            }
        }
    }

    /**
     * Hand-written proxy: each call writes the interface token and arguments, sends a transaction
     * code, then reads the reply.
     */
    private final static class AdvertisingIdService implements IInterface {
        private IBinder binder;

        public AdvertisingIdService(IBinder pBinder) {
            this.binder = pBinder;
        }

        @Override
        public IBinder asBinder() {
            return this.binder;
        }

        public String getId() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            String id;
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                this.binder.transact(1, data, reply, 0);
                // Rethrows any exception the remote side wrote into the reply, before the result
                // is read.
                reply.readException();
                id = reply.readString();
            } finally {
                reply.recycle();
                data.recycle();
            }

            return id;
        }

        public boolean isTrackingLimited(boolean pFlag) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            boolean limited;
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                // The boolean travels as an int, with true written as 1; the reply int maps back
                // so that any non-zero value is true and 0 is false.
                data.writeInt(pFlag ? 1 : 0);
                this.binder.transact(2, data, reply, 0);
                reply.readException();
                limited = 0 != reply.readInt();
            } finally {
                reply.recycle();
                data.recycle();
            }

            return limited;
        }
    }

    public static final class AdvertisingInfo {
        private final String id;

        AdvertisingInfo(String id, boolean limitAdTrackingEnabled) {
            this.id = id;
        }

        public String getId() {
            return this.id;
        }
    }
}
