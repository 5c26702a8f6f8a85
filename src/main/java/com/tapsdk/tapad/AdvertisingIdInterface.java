/*
 * Client side of a binder interface that reads the device advertising ID and the limit-ad-tracking
 * flag from a remote service. Stub.Proxy wraps an IBinder from a bound service and turns each call
 * into one synchronous transaction. Each transaction writes the interface token and arguments into
 * pooled Parcels, transacts with a method code, rethrows any remote exception and then reads the
 * reply.
 */
package com.tapsdk.tapad;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface AdvertisingIdInterface extends IInterface {
    String getId() throws RemoteException;

    boolean isLimitAdTrackingEnabled() throws RemoteException;

    abstract class Stub extends Binder implements AdvertisingIdInterface {

        public static final int defaultFlags = 0;

        public static final class Proxy implements AdvertisingIdInterface {

            public final IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public final IBinder asBinder() {
                return remote;
            }

            @Override
            public final boolean isLimitAdTrackingEnabled() throws RemoteException {
                boolean limitTrack = true;
                Parcel send = Parcel.obtain(), result = Parcel.obtain();
                try {
                    // The token must match the descriptor that the remote service checks, or the
                    // service rejects the call.
                    send.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                    send.writeInt(1);
                    // Method code 2, sent with the int 1 written above; any non-zero int in the
                    // reply means tracking is limited.
                    remote.transact(2, send, result, defaultFlags);
                    result.readException();
                    limitTrack = result.readInt() != 0;
                } finally {
                    // Both parcels go back to the pool even when transact or readException throws.
                    result.recycle();
                    send.recycle();
                }
                return limitTrack;
            }

            @Override
            public final String getId() throws RemoteException {
                String id;
                Parcel send = Parcel.obtain(), result = Parcel.obtain();
                try {
                    send.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                    // Method code 1 carries only the token and gets the ID string in the reply.
                    remote.transact(1, send, result, defaultFlags);
                    result.readException();
                    id = result.readString();
                } finally {
                    result.recycle();
                    send.recycle();
                }
                return id;
            }
        }
    }
}
