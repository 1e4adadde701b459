/*
 * Declares a binder interface for a device service and a client-side Proxy that turns each call
 * into a Parcel transaction. Stub.asInterface picks the local object when this process already
 * holds an IZKCService for the descriptor, and otherwise wraps the binder in a Proxy. Each Proxy
 * method follows the same order: obtain request and reply parcels, write the interface token and
 * arguments, transact with a fixed method code, rethrow any remote exception, read the result, and
 * recycle both parcels in finally.
 */
package com.smartdevice.aidl;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Service control interface for this device （IZKCService.aidl）
 */
public interface IZKCService extends IInterface {
    public String getSerialNo() throws RemoteException;

    public void printBitmap(Bitmap data) throws RemoteException;

    public boolean isSupported(int func) throws RemoteException;

    public String getModel() throws RemoteException;

    public int getVersionCode() throws RemoteException;

    /**
     * Converts a binder into the service interface.
     */
    public static abstract class Stub extends Binder implements IZKCService {
        /**
         * Returns null for a null binder, so callers such as a connection callback must check the
         * result.
         */
        public static IZKCService asInterface(IBinder binder) {
            if (binder == null) return null;
            // queryLocalInterface yields an object only when the binder was registered locally
            // under this descriptor, in which case calls skip marshalling.
            IInterface localInterface = binder.queryLocalInterface("com.smartdevice.aidl.IZKCService");
            return (localInterface != null && localInterface instanceof IZKCService) ?
                    (IZKCService) localInterface : new Proxy(binder);
        }

        private static class Proxy implements IZKCService {
            private IBinder remote;

            Proxy(IBinder binder) {
                remote = binder;
            }

            @Override
            public String getSerialNo() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The token lets the receiving side check the descriptor before reading
                    // arguments; it must match the string used there.
                    _data.writeInterfaceToken("com.smartdevice.aidl.IZKCService");
                    // Flags 0 makes this a blocking call that waits for the reply; the transaction
                    // code selects the method and must agree with the service's numbering.
                    remote.transact(10, _data, _reply, 0);
                    // Rethrows an exception written by the service before any result is read.
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void printBitmap(Bitmap data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.smartdevice.aidl.IZKCService");
                    // An int 1 or 0 precedes the bitmap so the receiver can tell a null argument
                    // from a flattened bitmap.
                    if (data != null) {
                        _data.writeInt(1);
                        data.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    remote.transact(22, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isSupported(int func) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.smartdevice.aidl.IZKCService");
                    _data.writeInt(func);
                    remote.transact(1, _data, _reply, 0);
                    _reply.readException();
                    // Booleans travel as ints; any nonzero reply counts as true.
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public String getModel() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.smartdevice.aidl.IZKCService");
                    remote.transact(31, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getVersionCode() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.smartdevice.aidl.IZKCService");
                    remote.transact(8, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
