package com.google.android.vending.licensing;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the licensing library's AIDL interface ILicenseResultListener: the licensing
 * service answers through verifyLicense. Response codes: 0 licensed, 1 not licensed.
 */
public interface ILicenseResultListener extends IInterface {

    public static final int LICENSED = 0x0;
    public static final int NOT_LICENSED = 0x1;

    void verifyLicense(int responseCode, String signedData, String signature) throws RemoteException;

    public static abstract class Stub extends Binder implements ILicenseResultListener {

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
