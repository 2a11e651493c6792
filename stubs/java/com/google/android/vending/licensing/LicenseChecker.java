package com.google.android.vending.licensing;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the licensing library's LicenseChecker (the library is not served by Maven
 * Central). It contacts no licensing server: its stand-in server always answers "not licensed",
 * so the policy is fed NOT_LICENSED and the callback always gets dontAllow. It never calls allow.
 */
public class LicenseChecker {

    private static final String TAG = "LicenseChecker";

    protected final Context mContext;
    protected final Policy mPolicy;
    protected final String mEncodedPublicKey;
    protected boolean mDestroyed;

    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
        mContext = context;
        mPolicy = policy;
        mEncodedPublicKey = encodedPublicKey;
    }

    public synchronized void checkAccess(LicenseCheckerCallback callback) {
        if (mDestroyed) {
            Log.w(TAG, "checkAccess after onDestroy");
            return;
        }
        int response = askServer();
        mPolicy.processServerResponse(response);
        Log.i(TAG, "Server response: " + response);
        // The stand-in server never grants a licence, so this is always the refusal.
        callback.dontAllow(Policy.NOT_LICENSED);
    }

    /**
     * The stand-in licensing server: every request is refused.
     */
    protected int askServer() {
        return Policy.NOT_LICENSED;
    }

    public synchronized void onDestroy() {
        mDestroyed = true;
    }
}
