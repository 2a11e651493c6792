package com.google.android.vending.licensing;

/**
 * Stand-in for the licensing library's AESObfuscator. The stand-in policy stores nothing, so it
 * only keeps its arguments.
 */
public class AESObfuscator implements Obfuscator {

    protected final byte[] mSalt;
    protected final String mApplicationId;
    protected final String mDeviceId;

    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
        mSalt = salt;
        mApplicationId = applicationId;
        mDeviceId = deviceId;
    }
}
