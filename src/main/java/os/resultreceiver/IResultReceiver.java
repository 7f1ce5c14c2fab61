/*
 * Binder contract for delivering a result code and an optional Bundle across processes. The stub
 * is the receiving side: it registers under a descriptor, decodes transaction 1 in onTransact and
 * calls onReceiveResult. asInterface gives callers either the local stub or a proxy that encodes
 * the same layout and sends it one-way.
 */
package os.resultreceiver;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IResultReceiver extends IInterface {

    abstract class IResultReceiverStub extends Binder implements IResultReceiver {

        private static class IResultReceiverProxy implements IResultReceiver {
            private IBinder mRemote;

            IResultReceiverProxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void onReceiveResult(int resultCode, Bundle resultData) {
                // Encoded the way onTransact reads transaction 1: result code, then an optional bundle
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.support.v4.os.IResultReceiver");
                    data.writeInt(resultCode);
                    if (resultData != null) {
                        data.writeInt(1);
                        resultData.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // FLAG_ONEWAY returns without waiting for the remote side, so no reply parcel
                    // is needed and the sender never blocks.
                    mRemote.transact(1, data, null, IBinder.FLAG_ONEWAY);
                } catch (RemoteException e) {
                    // The receiving process is gone, so the result has nowhere to go
                } finally {
                    data.recycle();
                }
            }
        }

        public IResultReceiverStub() {
            // attachInterface lets queryLocalInterface find this object within the same process,
            // so asInterface can hand it back directly.
            attachInterface(this, "android.support.v4.os.IResultReceiver");
        }

        public static IResultReceiver asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("android.support.v4.os.IResultReceiver");
            // Any binder without a local IResultReceiver, such as one from another process, gets
            // wrapped in a proxy.
            if (iin == null || !(iin instanceof IResultReceiver)) {
                return new IResultReceiverProxy(obj);
            }
            return (IResultReceiver) iin;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == 1) {
                data.enforceInterface("android.support.v4.os.IResultReceiver");
                // Reads fields in the order the proxy writes them: the code, then a presence flag,
                // then the bundle only when that flag is nonzero.
                onReceiveResult(data.readInt(), data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                return true;
            } else if (code != IBinder.INTERFACE_TRANSACTION) {
                return super.onTransact(code, data, reply, flags);
            } else {
                reply.writeString("android.support.v4.os.IResultReceiver");
                return true;
            }
        }
    }

    void onReceiveResult(int resultCode, Bundle resultData);
}
