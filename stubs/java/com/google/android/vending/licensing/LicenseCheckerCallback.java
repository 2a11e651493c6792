package com.google.android.vending.licensing;

/**
 * Stand-in for the licensing library's callback. Reasons are Policy codes.
 */
public interface LicenseCheckerCallback {

    public void allow(int reason);

    public void dontAllow(int reason);

    public void applicationError(int errorCode);
}
