/*
 * Binder interface for reading and storing a named provider's values from another process.
 * BaseProvider calls fetchValues and storeValues in mode 3 while ServiceHolder has a service, and
 * falls back to local preferences when a call throws, fetches null or stores false.
 */
package cn.jiguang.android;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** The share service: reads and writes the values of a named provider for other processes. */
public interface IShareService extends IInterface {
    IBinder queryBinder(String first, String second) throws RemoteException;

    /** The stored values of provider {@code name} for the keys of {@code values} (their values are the defaults). */
    ShareValues fetchValues(String name, ShareValues values, int mode) throws RemoteException;

    boolean isReady() throws RemoteException;

    /** Stores {@code values} in provider {@code name}. */
    boolean storeValues(String name, ShareValues values, boolean commit, int mode) throws RemoteException;
}
