package com.google.android.vending.licensing;

/**
 * Stand-in for the licensing library's StrictPolicy: access only after a LICENSED answer, and
 * nothing is remembered between checks.
 */
public class StrictPolicy implements Policy {

    protected int mLastResponse = RETRY;

    public StrictPolicy() {
    }

    @Override
    public void processServerResponse(int response) {
        mLastResponse = response;
    }

    @Override
    public boolean allowAccess() {
        return mLastResponse == LICENSED;
    }
}
