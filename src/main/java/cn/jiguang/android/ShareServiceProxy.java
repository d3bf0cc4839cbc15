/*
 * Sends IShareService calls to another process through a Binder proxy. Each method packs its
 * arguments into a Parcel, sends it with its own transaction code (1 fetch, 2 store, 3 ready, 4
 * binder lookup), then reads the result from the reply. The write order must match the read order
 * of ShareServiceStub.onTransact. Every request starts with the shared descriptor as its interface
 * token. Both Parcels are taken from the pool and recycled on every path.
 */
package cn.jiguang.android;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class ShareServiceProxy implements IShareService {
    /**
     * Interface token written first in every request; the receiving stub's enforceInterface checks
     * it before any argument is read.
     */
    private static final String descriptor;
    /**
     * Remote end of the connection; every call transacts on it, and asBinder returns it unchanged.
     */
    private IBinder remote;

    static {
        // Decodes the interface descriptor with a rolling 5-byte XOR key
        char[] chars = "".toCharArray();
        int size = chars.length;
        int index = 0;
        // Each char is XORed with a key chosen by its position mod 5; position 7 gives 7 % 5 = 2,
        // so key 90.
        if (size == 1 || size > index) {
            do {
                int position = index;
                char[] buffer = chars;
                while (true) {
                    char ch = buffer[index];
                    int key;
                    switch (position % 5) {
                        case 0:
                            key = 33;
                            break;
                        case 1:
                            key = 43;
                            break;
                        case 2:
                            key = 90;
                            break;
                        case 3:
                            key = 105;
                            break;
                        default:
                            key = 105;
                            break;
                    }
                    buffer[index] = (char) (key ^ ch);
                    index = position + 1;
                    if (size != 0) {
                        break;
                    }
                    buffer = chars;
                    position = index;
                    index = size;
                }
            } while (size > index);
        }
        // Interned so every use shares one String instance.
        descriptor = new String(chars).intern();
    }

    /**
     * Built by ShareServiceStub.asInterface when the binder has no local IShareService in this
     * process.
     */
    ShareServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override // android.os.IInterface
    public final IBinder asBinder() {
        return this.remote;
    }

    @Override // cn.jiguang.android.IShareService
    public final IBinder queryBinder(String first, String second) throws RemoteException {
        // Obtained from the Parcel pool; the finally block returns both even when transact or
        // readException throws.
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(descriptor);
            _data.writeString(first);
            _data.writeString(second);
            // Code 4 reaches the queryBinder branch of the stub; flags 0 makes the call wait for
            // the reply.
            this.remote.transact(4, _data, _reply, 0);
            // Rethrows an exception written by the remote side, and otherwise consumes the
            // no-exception header, so it must come before the result is read.
            _reply.readException();
            return _reply.readStrongBinder();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override // cn.jiguang.android.IShareService
    public final ShareValues fetchValues(String name, ShareValues values, int mode) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(descriptor);
            _data.writeString(name);
            // A leading 1 or 0 tells the stub whether a ShareValues follows, so null can cross the
            // boundary.
            if (values != null) {
                _data.writeInt(1);
                values.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            // Mode comes after the values block because the stub reads it in that position.
            _data.writeInt(mode);
            this.remote.transact(1, _data, _reply, 0);
            _reply.readException();
            // Reads the same 1/0 presence marker the stub writes; 0 means the remote method
            // returned null.
            return _reply.readInt() != 0 ? ShareValues.CREATOR.createFromParcel(_reply) : null;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override // cn.jiguang.android.IShareService
    public final boolean isReady() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(descriptor);
            this.remote.transact(3, _data, _reply, 0);
            _reply.readException();
            // Booleans travel as ints; any non-zero value counts as true.
            return _reply.readInt() != 0;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override // cn.jiguang.android.IShareService
    public final boolean storeValues(String name, ShareValues values, boolean commit, int mode) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(descriptor);
            _data.writeString(name);
            if (values != null) {
                _data.writeInt(1);
                values.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            // Sent as 1/0; the stub turns any non-zero int back into true.
            _data.writeInt(commit ? 1 : 0);
            _data.writeInt(mode);
            this.remote.transact(2, _data, _reply, 0);
            _reply.readException();
            return _reply.readInt() != 0;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }
}
