/*
 * Unlike the AIDL-generated interface, whose proxy sends checkLicense through the remote binder,
 * asInterface here wraps a binder from another process in a proxy that calls the listener with
 * NOT_LICENSED itself, with no transaction.
 */
package com.google.android.vending.licensing;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the licensing library's AIDL interface ILicensingService. No remote call is made:
 * a binder from another process is wrapped in a stand-in proxy whose server always answers
 * "not licensed".
 */
public interface ILicensingService extends IInterface {

    void checkLicense(long nonce, String packageName, ILicenseResultListener listener) throws RemoteException;

    public static abstract class Stub extends Binder implements ILicensingService {

        private static final String DESCRIPTOR = "com.google.android.vending.licensing.ILicensingService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ILicensingService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ILicensingService) {
                return (ILicensingService) local;
            }
            return new RefusingProxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class RefusingProxy implements ILicensingService {
            private final IBinder mRemote;

            RefusingProxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public void checkLicense(long nonce, String packageName, ILicenseResultListener listener) throws RemoteException {
                listener.verifyLicense(ILicenseResultListener.NOT_LICENSED, null, null);
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }
        }
    }
}
