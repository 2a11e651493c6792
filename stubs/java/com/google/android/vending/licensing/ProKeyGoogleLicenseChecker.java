package com.google.android.vending.licensing;

import android.content.Context;

/**
 * Stand-in for the app's licence checker that asks a licensing service published by another
 * package (servicePackage, bound with serviceAction) instead of the store's own. Like the
 * stand-in LicenseChecker, its server always answers "not licensed".
 */
public class ProKeyGoogleLicenseChecker extends LicenseChecker {

    protected final String mServicePackage;
    protected final String mServiceAction;

    public ProKeyGoogleLicenseChecker(Context context, Policy policy, String encodedPublicKey,
            String servicePackage, String serviceAction) {
        super(context, policy, encodedPublicKey);
        mServicePackage = servicePackage;
        mServiceAction = serviceAction;
    }
}
