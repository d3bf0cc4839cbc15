/*
 * Receives IShareService calls on the server side as an abstract Binder, which a subclass
 * completes by implementing the four service methods. onTransact matches each transaction code to
 * one method. It checks the interface token, reads the arguments in the order ShareServiceProxy
 * writes them, calls the method, then writes a no-exception header and the result. asInterface
 * gives callers the local object when it lives in the same process, and otherwise wraps the binder
 * in a ShareServiceProxy.
 */
package cn.jiguang.android;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public abstract class ShareServiceStub extends Binder implements IShareService {
    /**
     * Token this Binder is registered under and that every incoming request must carry.
     */
    private static final String descriptor;

    static {
        // Decodes the interface descriptor with a rolling 5-byte XOR key
        char[] chars = "".toCharArray();
        int size = chars.length;
        int index = 0;
        // Same rolling XOR as the proxy but with its own key set; position 3 gives 3 % 5 = 3, so
        // key 1.
        if (size == 1 || size > index) {
            do {
                int position = index;
                char[] buffer = chars;
                while (true) {
                    char ch = buffer[index];
                    int key;
                    switch (position % 5) {
                        case 0:
                            key = 60;
                            break;
                        case 1:
                            key = 121;
                            break;
                        case 2:
                            key = 93;
                            break;
                        case 3:
                            key = 1;
                            break;
                        default:
                            key = 53;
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
        descriptor = new String(chars).intern();
    }

    public ShareServiceStub() {
        // Registers this object under the descriptor, so queryLocalInterface on it returns this
        // and same-process callers skip the proxy.
        attachInterface(this, descriptor);
    }

    /**
     * Returns null for a null binder, the local object if one is registered, otherwise a new proxy
     * around the binder.
     */
    public static IShareService asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface(descriptor);
        // The instanceof check stops a local interface of another type, registered under the same
        // token, from being cast.
        if (queryLocalInterface == null || !(queryLocalInterface instanceof IShareService)) {
            return new ShareServiceProxy(iBinder);
        }
        return (IShareService) queryLocalInterface;
    }

    @Override // android.os.IInterface
    public IBinder asBinder() {
        return this;
    }

    @Override // android.os.Binder
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        ShareValues values;
        boolean flag;
        switch (code) {
            case 1:
                data.enforceInterface(descriptor);
                String _arg0 = data.readString();
                // A 1/0 marker tells whether a ShareValues follows; the mode int is read only
                // after that block.
                ShareValues _arg1 = data.readInt() != 0 ? ShareValues.CREATOR.createFromParcel(data) : null;
                ShareValues fetched = fetchValues(_arg0, _arg1, data.readInt());
                reply.writeNoException();
                if (fetched != null) {
                    reply.writeInt(1);
                    // The flag marks the object as a return value being written.
                    fetched.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            case 2:
                data.enforceInterface(descriptor);
                String storeArg = data.readString();
                if (data.readInt() != 0) {
                    values = ShareValues.CREATOR.createFromParcel(data);
                } else {
                    values = null;
                }
                // Commit flag arrives as an int, and any non-zero value means true.
                if (data.readInt() != 0) {
                    flag = true;
                } else {
                    flag = false;
                }
                // Mode is read last, matching the proxy's write order of name, values, commit,
                // mode.
                boolean storeValues = storeValues(storeArg, values, flag, data.readInt());
                reply.writeNoException();
                reply.writeInt(storeValues ? 1 : 0);
                return true;
            case 3:
                data.enforceInterface(descriptor);
                boolean isReady = isReady();
                reply.writeNoException();
                reply.writeInt(isReady ? 1 : 0);
                return true;
            case 4:
                data.enforceInterface(descriptor);
                IBinder binder = queryBinder(data.readString(), data.readString());
                reply.writeNoException();
                reply.writeStrongBinder(binder);
                return true;
            // Answers the standard descriptor query without a token check, since the caller does
            // not yet know the token.
            case INTERFACE_TRANSACTION:
                reply.writeString(descriptor);
                return true;
            default:
                // Other codes go to Binder's default handling.
                return super.onTransact(code, data, reply, flags);
        }
    }
}
