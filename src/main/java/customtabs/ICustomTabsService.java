/*
 * Binder interface for a custom tabs service. asInterface returns a same-process implementation
 * when the binder carries one; otherwise it wraps the binder in a proxy. The proxy marshals each
 * call into a parcel transaction and reads a boolean reply. Both calls write the same interface
 * token so the receiving side can check the descriptor.
 */
package customtabs;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICustomTabsService extends IInterface
{
    boolean newSession(CustomTabsCallback customTabsCallback) throws RemoteException;
    boolean warmup(long flags) throws RemoteException;

    abstract class CustomTabsServiceStub extends Binder implements ICustomTabsService {

        public static ICustomTabsService asInterface(IBinder binder) {
            // A null binder yields null, which callers must check.
            if (binder == null)
                return null;

            IInterface service = binder.queryLocalInterface("android.support.customtabs.ICustomTabsService");
            // A local object is returned as it is, which avoids a parcel round trip within the
            // process.
            if (service != null && service instanceof ICustomTabsService) {
                return (ICustomTabsService) service;
            } else {
                return new CustomTabsServiceProxy(binder);
            }
        }

        private static class CustomTabsServiceProxy implements ICustomTabsService {

            private IBinder remote;

            CustomTabsServiceProxy(IBinder binder) {
                remote = binder;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public boolean warmup(long flags) throws RemoteException {

                boolean result;
                Parcel parcel = Parcel.obtain();
                // Both parcels come from a pool. The finally block recycles them even when
                // transact or readException throws.
                Parcel reply = Parcel.obtain();

                try {
                    parcel.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    parcel.writeLong(flags);
                    // Transaction 2 is sent with flags 0, so the call is synchronous and blocks
                    // until the remote side replies.
                    remote.transact(2, parcel, reply, 0);
                    // Rethrows any exception the remote side wrote before the result is read.
                    reply.readException();
                    // The boolean travels as an int, and any nonzero value means true.
                    result = (reply.readInt() != 0);
                }
                finally {
                    reply.recycle();
                    parcel.recycle();
                }
                return result;
            }

            @Override
            public boolean newSession(CustomTabsCallback callback) throws RemoteException {

                boolean result;
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    parcel.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    // The callback is sent as its binder so the remote side can call back into it.
                    // A null callback sends a null binder.
                    parcel.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(3, parcel, reply, 0);
                    reply.readException();
                    result = (reply.readInt() != 0);
                }
                finally {
                    reply.recycle();
                    parcel.recycle();
                }
                return result;
            }
        }
    }
}
