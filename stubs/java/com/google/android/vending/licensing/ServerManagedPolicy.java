package com.google.android.vending.licensing;

import android.content.Context;

/**
 * Stand-in for the licensing library's ServerManagedPolicy. Like StrictPolicy it allows access
 * only after a LICENSED answer, which the stand-in server never gives.
 */
public class ServerManagedPolicy extends StrictPolicy {

    protected final Context mContext;
    protected final Obfuscator mObfuscator;

    public ServerManagedPolicy(Context context, Obfuscator obfuscator) {
        mContext = context;
        mObfuscator = obfuscator;
    }
}
